/*
 * Defines the callback type that row holders use to report a tapped view and its position.
 */
package com.selteza.eg4mobile.holder;

import android.view.View;

public class RecyclerView_OnclickListener {

    public interface  OnClickListener{
        void OnItemClick(View view, int postion);
    }
}
