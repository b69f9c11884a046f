// Stand-in for the library's web service (development and tests): the data and the answer of each SOAP method, computed from the request and the data.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loaded once from the data file; every change (OTPs, reservations, ...) stays in memory. */
final class LibraryData {
    static final String[] BOOK_FIELDS = {"cat_no", "bib_code", "mat_code", "doc_type_code", "title", "author", "imprint",
            "pub_name", "pub_place", "year_of_pub", "url", "standard_no", "lang_code", "lang_name", "edition", "editor",
            "translator", "illustrator", "compiler", "revised_by", "commentators", "producer", "designer", "manufacturer",
            "photographer", "chairman", "creator", "role_of_creator", "corporate_author", "series_title", "series_editor",
            "keywords", "sub_name", "multi_vol", "format_code", "mtrl_type"};
    static final String[] ERES_FIELDS = {"cat_no", "title", "author", "edition", "mtrl_type", "lang_name", "pub_name",
            "pub_place", "sub_name", "keywords", "multi_vol", "standard_no", "url"};
    static final String[] RACK_BOOK_FIELDS = {"cat_no", "standard_no", "title", "author", "year_of_pub", "editor",
            "pub_name", "pub_place", "lang_name", "edition", "sub_name", "format_code", "mtrl_type", "url"};
    static final String[] OPEN_ACCESS_FIELDS = {"id", "res_title", "res_sub_title", "sub_name", "res_keywords",
            "res_desc", "user_code", "res_url", "file_name", "logo_file_name"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final JSONObject data;
    final File filesDir;
    final List<JSONObject> feedback = new ArrayList<>();
    final List<JSONObject> reservations = new ArrayList<>();
    final List<JSONObject> illRequests = new ArrayList<>();
    final List<JSONObject> profileUpdates = new ArrayList<>();
    private final Map<String, String> pendingOtp = new HashMap<>();   // mobile -> OTP still to verify
    private final Map<String, String> lastOtp = new HashMap<>();      // mobile -> last OTP sent
    private final SecureRandom random = new SecureRandom();

    LibraryData(File dataFile, File filesDir) throws IOException {
        try {
            this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        this.filesDir = filesDir;
    }

    JSONObject data() {
        return data;
    }

    synchronized String lastOtp(String mobile) {
        return lastOtp.get(mobile == null ? "" : mobile.trim());
    }

    synchronized List<JSONObject> copy(List<JSONObject> list) {
        return new ArrayList<>(list);
    }

    // ---------------------------------------------------------------- SOAP methods

    /** The MethodResult text of a method, or null for a method this service doesn't know. */
    synchronized String answer(String method, Map<String, String> p) {
        switch (method) {
            case "GetCluster_Subject": return getClusterSubject(p);
            case "GetLibrary": return getLibrary(p);
            case "CheckUserExist": return checkUserExist(p);
            case "SendOTP": return sendOtp(p);
            case "VerifyOTP": return verifyOtp(p);
            case "GetSearchResult": return getSearchResult(p);
            case "GetSearchDetails": return getSearchDetails(p);
            case "GetHoldings": return getHoldings(p);
            case "GetLooseissue": return getLooseissue(p);
            case "ReserveSelectedbooks": return reserveSelectedbooks(p);
            case "SendILLRequestMail": return sendIllRequestMail(p);
            case "GetFileList": return getFileList(p);
            case "Downloadfile": return downloadfile(p);
            case "GetEresources": return getEresources(p);
            case "GetOpenaccess": return getOpenaccess(p);
            case "GetLibraryonDisplay": return getLibraryonDisplay(p);
            case "GetTransactionDetails": return getTransactionDetails(p);
            case "Get_Memberprofile": return getMemberprofile(p);
            case "Update_Memberprofile": return updateMemberprofile(p);
            case "Save_Feedback": return saveFeedback(p);
            case "GetDashboard": return getDashboard(p);
            default: return null;
        }
    }

    private String getClusterSubject(Map<String, String> p) {
        String action = arg(p, "action");
        JSONArray rows = new JSONArray();
        if (action.equalsIgnoreCase("cluster")) {
            for (JSONObject c : list("clusters")) {
                rows.put(row("cl_name", s(c, "cl_name"), "cl_full_name", s(c, "cl_full_name")));
            }
        } else if (action.equalsIgnoreCase("subject")) {
            String cluster = cluster(arg(p, "clustercode"));
            for (JSONObject sub : list("subjects")) {
                if (cluster == null || cluster.equals(s(sub, "cluster"))) {
                    rows.put(row("sub_id", s(sub, "sub_id"), "sub_name", s(sub, "sub_name")));
                }
            }
        }
        return table("Table", rows);
    }

    private String getLibrary(Map<String, String> p) {
        String cluster = cluster(arg(p, "cluster"));
        JSONArray rows = new JSONArray();
        for (JSONObject lib : list("libraries")) {
            if (cluster != null && cluster.equals(s(lib, "cluster"))) {
                rows.put(row("lib_name", s(lib, "lib_name"), "lib_full_name", s(lib, "lib_full_name"),
                        "lib_parent_body", s(lib, "lib_parent_body")));
            }
        }
        return table("Table", rows);
    }

    private String checkUserExist(Map<String, String> p) {
        JSONObject m = member(arg(p, "clustercode"), arg(p, "membercode"));
        boolean exists = m != null && s(m, "library").equalsIgnoreCase(arg(p, "library"))
                && s(m, "mobile").equals(arg(p, "mobilenumber"));
        return table("Table", new JSONArray().put(row("exists", exists ? "true" : "false")));
    }

    private String sendOtp(Map<String, String> p) {
        String mobile = arg(p, "strMobileno");
        JSONObject m = member(arg(p, "clustercode"), arg(p, "mem_id"));
        if (m == null || !s(m, "mobile").equals(mobile)) {
            return table("Table", new JSONArray().put(row("sent", "false")));
        }
        String otp = String.valueOf(100000 + random.nextInt(900000));
        pendingOtp.put(mobile, otp);
        lastOtp.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        System.out.flush();
        return table("Table", new JSONArray().put(row("sent", "true")));
    }

    private String verifyOtp(Map<String, String> p) {
        String mobile = arg(p, "strMobileno");
        JSONObject m = member(arg(p, "clustercode"), arg(p, "mem_id"));
        String expected = pendingOtp.get(mobile);
        JSONArray rows = new JSONArray();
        if (m != null && s(m, "mobile").equals(mobile) && expected != null && expected.equals(arg(p, "otp"))) {
            pendingOtp.remove(mobile);
            JSONObject lib = library(s(m, "cluster"), s(m, "library"));
            rows.put(row("mem_name", s(m, "mem_name"), "mem_email", s(m, "mem_email"), "mem_id", s(m, "mem_id"),
                    "lib_full_name", s(lib, "lib_full_name"), "lib_parent_body", s(lib, "lib_parent_body")));
        }
        return table("Table", rows);
    }

    private String getSearchResult(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        String collection = arg(p, "collection");
        String[] words = words(arg(p, "search_string"));
        List<JSONObject> hits = new ArrayList<>();
        if (collection.equalsIgnoreCase("Article") || collection.equalsIgnoreCase("News")) {
            for (JSONObject a : list("articles")) {
                JSONObject parent = catalogueItem(cluster, s(a, "cat_no"));
                if (parent != null && s(a, "collection").equalsIgnoreCase(collection)
                        && matches(words, a, "art_title", "authors", "keywords")) {
                    hits.add(row("cat_no", s(a, "cat_no"), "art_no", s(a, "art_no"), "art_title", s(a, "art_title"),
                            "author", s(a, "authors"), "year", s(a, "art_year")));
                }
            }
        } else {
            String wanted = collection.equalsIgnoreCase("Journals") ? "Journals" : "Main";
            for (JSONObject c : list("catalogue")) {
                if (cluster != null && cluster.equals(s(c, "cluster")) && wanted.equals(s(c, "collection"))
                        && matches(words, c, "title", "author", "keywords")) {
                    hits.add(row("cat_no", s(c, "cat_no"), "art_no", "", "art_title", s(c, "title"),
                            "author", s(c, "author"), "year", s(c, "year_of_pub")));
                }
            }
        }
        Comparator<JSONObject> byTitle = Comparator.comparing(o -> s(o, "art_title").toLowerCase(Locale.ROOT));
        if (arg(p, "short_by").equalsIgnoreCase("year")) {
            hits.sort(Comparator.comparing((JSONObject o) -> s(o, "year")).reversed().thenComparing(byTitle));
        } else {
            hits.sort(byTitle);
        }
        return table("Table", new JSONArray(hits));
    }

    private String getSearchDetails(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        String artNo = id(arg(p, "art_no"));
        JSONArray rows = new JSONArray();
        JSONArray others = new JSONArray();
        if (!artNo.isEmpty()) {
            JSONObject a = article(cluster, artNo);
            if (a != null) {
                rows.put(articleRow(cluster, a));
            }
        } else {
            JSONObject c = catalogueItem(cluster, arg(p, "cat_no"));
            if (c != null) {
                rows.put(bookRow(c));
                for (JSONObject h : holdings(cluster, s(c, "cat_no"), arg(p, "lib_code"), false)) {
                    others.put(h);
                }
            }
        }
        return new Json().put("Table", rows).put("Table1", others).text();
    }

    private String getHoldings(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        boolean other = arg(p, "holding_type").equals("1");
        return table("Table", new JSONArray(holdings(cluster, id(arg(p, "cat_no")), arg(p, "lib_code"), !other)));
    }

    private String getLooseissue(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        String lib = arg(p, "lib_code");
        String catNo = id(arg(p, "cat_no"));
        JSONArray rows = new JSONArray();
        for (JSONObject li : list("loose_issues")) {
            if (s(li, "cat_no").equals(catNo) && s(li, "library").equalsIgnoreCase(lib) && library(cluster, lib) != null) {
                rows.put(row("copy_id", s(li, "copy_id"), "sta_name", s(li, "sta_name"), "iss_date", s(li, "iss_date"),
                        "issue_no", s(li, "issue_no"), "vol_no", s(li, "vol_no")));
            }
        }
        return table("Table", rows);
    }

    /** Message reply "code;message": the callers show the part after the first ';'. */
    private String reserveSelectedbooks(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        String lib = arg(p, "lib_code");
        JSONObject m = member(arg(p, "clustercode"), arg(p, "mem_id"));
        List<String> ids = new ArrayList<>();
        for (String id : arg(p, "hold_id").split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        if (m == null) {
            return "0;Member not found, please sign in again";
        }
        if (ids.isEmpty()) {
            return "0;Please select the item(s) to reserve";
        }
        String status = arg(p, "status").isEmpty() ? "Reserved" : arg(p, "status");
        int done = 0;
        for (String id : ids) {
            JSONObject item = null;
            String accession = null;
            String title = null;
            for (JSONObject h : list("holdings")) {
                if (s(h, "hold_id").equals(id) && s(h, "library").equalsIgnoreCase(lib)) {
                    item = h;
                    accession = s(h, "accession_no");
                    title = s(catalogueItem(cluster, s(h, "cat_no")), "title");
                }
            }
            for (JSONObject li : list("loose_issues")) {
                if (item == null && s(li, "copy_id").equals(id) && s(li, "library").equalsIgnoreCase(lib)) {
                    item = li;
                    accession = s(li, "copy_id");
                    title = s(catalogueItem(cluster, s(li, "cat_no")), "title") + " Vol. " + s(li, "vol_no")
                            + " No. " + s(li, "issue_no");
                }
            }
            if (item == null || library(cluster, lib) == null || !s(item, "sta_name").equalsIgnoreCase("Available")) {
                continue;
            }
            put(item, "sta_name", status);
            reservations.add(row("clustercode", cluster, "lib_code", s(m, "library"), "mem_id", s(m, "mem_id"),
                    "hold_id", id, "accession_no", accession, "title", title, "status", status,
                    "reservedate", LocalDate.now().format(DAY)));
            done++;
        }
        if (done == 0) {
            return "0;Selected item(s) are not available for reservation";
        }
        int failed = ids.size() - done;
        return "1;" + done + " item(s) reserved successfully" + (failed > 0 ? ", " + failed + " not available" : "");
    }

    private String sendIllRequestMail(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        JSONObject h = null;
        for (JSONObject x : list("holdings")) {
            if (s(x, "hold_id").equals(arg(p, "hold_id")) && library(cluster, s(x, "library")) != null) {
                h = x;
            }
        }
        if (h == null) {
            return "0;Holding not found";
        }
        JSONObject to = library(cluster, s(h, "library"));
        String title = arg(p, "title").isEmpty() ? s(catalogueItem(cluster, s(h, "cat_no")), "title") : arg(p, "title");
        String accession = arg(p, "ill_req_acc_no").isEmpty() ? s(h, "accession_no") : arg(p, "ill_req_acc_no");
        illRequests.add(row("clustercode", cluster, "lib_code", arg(p, "lib_code"), "mem_id", arg(p, "mem_id"),
                "mem_name", arg(p, "mem_name"), "mem_email", arg(p, "mem_email"), "hold_id", s(h, "hold_id"),
                "accession_no", accession, "title", title, "doctype", arg(p, "doctype"),
                "holding_type", arg(p, "holding_type"), "to_library", s(to, "lib_name"),
                "requestdate", LocalDate.now().format(DAY)));
        return "1;ILL request for accession no. " + clean(accession) + " sent to " + s(to, "lib_full_name");
    }

    private String getFileList(Map<String, String> p) {
        JSONObject item = digitalItem(cluster(arg(p, "clustercode")), arg(p, "cat_no"));
        JSONArray rows = new JSONArray();
        for (String f : files(item)) {
            rows.put(row("Files", f));
        }
        return table("Table1", rows);
    }

    /** The file's content in base64 without padding (the callers cut the reply at '='). */
    private String downloadfile(Map<String, String> p) {
        JSONObject item = digitalItem(cluster(arg(p, "clustercode")), arg(p, "cat_no"));
        String name = arg(p, "filename");
        File f = files(item).contains(name) ? placeholder(name) : null;
        return f == null ? "" : base64(f);
    }

    private String getEresources(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        JSONArray rows = new JSONArray();
        if (arg(p, "actiontype").equalsIgnoreCase("data")) {
            JSONObject e = eresource(cluster, arg(p, "cat_no"));
            if (e != null) {
                JSONObject r = pick(e, ERES_FIELDS);
                put(r, "isexists", files(e).isEmpty() ? "false" : "true");
                rows.put(r);
            }
            return table("Table", rows);
        }
        boolean uploaded = !arg(p, "radio_selected").equals("1");
        String category = arg(p, "category").toLowerCase(Locale.ROOT);
        String[] fields;
        switch (category) {
            case "author": fields = new String[]{"author"}; break;
            case "keywords": fields = new String[]{"keywords"}; break;
            case "publisher": fields = new String[]{"pub_name"}; break;
            case "title": fields = new String[]{"title"}; break;
            default: fields = new String[]{"title", "author", "keywords", "pub_name", "sub_name"};
        }
        String[] words = words(arg(p, "search_string"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject e : list("eresources")) {
            if (cluster != null && cluster.equals(s(e, "cluster")) && files(e).isEmpty() != uploaded
                    && matches(words, e, fields)) {
                hits.add(row("cat_no", s(e, "cat_no"), "title", s(e, "title"), "author", s(e, "author"),
                        "standard_no", s(e, "standard_no"), "url", s(e, "url")));
            }
        }
        hits.sort(Comparator.comparing(o -> s(o, "title").toLowerCase(Locale.ROOT)));
        return table("Table", new JSONArray(hits));
    }

    private String getOpenaccess(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        String category = arg(p, "category");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject o : list("open_access")) {
            if (cluster != null && cluster.equals(s(o, "cluster"))
                    && (category.isEmpty() || category.equalsIgnoreCase("All") || category.equalsIgnoreCase(s(o, "res_sub_title")))) {
                hits.add(pick(o, OPEN_ACCESS_FIELDS));
            }
        }
        hits.sort(Comparator.comparing(o -> s(o, "res_title").toLowerCase(Locale.ROOT)));
        return table("Table", new JSONArray(hits));
    }

    private String getLibraryonDisplay(Map<String, String> p) {
        String cluster = cluster(arg(p, "clustercode"));
        String lib = arg(p, "lib_code");
        String rack = arg(p, "rack_no");
        String action = arg(p, "action_type");
        JSONArray rows = new JSONArray();
        if (library(cluster, lib) == null) {
            return table("Table", rows);
        }
        for (JSONObject r : list("racks")) {
            if (!s(r, "library").equalsIgnoreCase(lib) || (!rack.isEmpty() && !rack.equalsIgnoreCase(s(r, "physical_location")))) {
                continue;
            }
            JSONArray catNos = r.optJSONArray("cat_nos");
            if (action.equalsIgnoreCase("list")) {
                rows.put(row("physical_location", s(r, "physical_location"), "jyear", s(r, "jyear"),
                        "book_count", String.valueOf(catNos == null ? 0 : catNos.length())));
            } else if (action.equalsIgnoreCase("booklist") && !rack.isEmpty()) {
                for (int i = 0; catNos != null && i < catNos.length(); i++) {
                    JSONObject c = catalogueItem(cluster, catNos.optString(i));
                    if (c != null) {
                        JSONObject b = pick(c, RACK_BOOK_FIELDS);
                        // numbers come as decimals in this table (RackBookAdaptor drops the last 2 characters)
                        if (!s(c, "year_of_pub").isEmpty()) {
                            put(b, "year_of_pub", s(c, "year_of_pub") + ".0");
                        }
                        rows.put(b);
                    }
                }
            }
        }
        return table("Table", rows);
    }

    private String getTransactionDetails(Map<String, String> p) {
        JSONObject m = member(arg(p, "clustercode"), arg(p, "member_code"));
        String lib = arg(p, "lib_code");
        JSONArray rows = new JSONArray();
        if (m == null) {
            return table("Table", rows);
        }
        for (JSONObject loan : list("loans")) {
            JSONObject h = null;
            for (JSONObject x : list("holdings")) {
                if (s(x, "hold_id").equals(s(loan, "hold_id"))) {
                    h = x;
                }
            }
            if (s(loan, "member").equalsIgnoreCase(s(m, "mem_id")) && h != null
                    && (lib.isEmpty() || s(h, "library").equalsIgnoreCase(lib))) {
                rows.put(row("accessionno", s(h, "accession_no"), "title", s(catalogueItem(s(m, "cluster"), s(h, "cat_no")), "title"),
                        "status", s(loan, "status"), "issuedate", s(loan, "issuedate"), "duedate", s(loan, "duedate"),
                        "returndate", s(loan, "returndate"), "reservedate", s(loan, "reservedate"),
                        "renewdate", s(loan, "renewdate")));
            }
        }
        for (JSONObject r : reservations) {
            if (s(r, "mem_id").equals(s(m, "mem_id")) && s(r, "clustercode").equals(s(m, "cluster"))) {
                rows.put(row("accessionno", s(r, "accession_no"), "title", s(r, "title"), "status", s(r, "status"),
                        "issuedate", "", "duedate", "", "returndate", "", "reservedate", s(r, "reservedate"), "renewdate", ""));
            }
        }
        return table("Table", rows);
    }

    private String getMemberprofile(Map<String, String> p) {
        JSONObject m = member(arg(p, "clustercode"), arg(p, "mem_id"));
        if (m == null) {
            return status("Member not found");
        }
        String subName = "";
        for (JSONObject sub : list("subjects")) {
            if (s(sub, "sub_id").equals(s(m, "mem_sub_id"))) {
                subName = s(sub, "sub_name");
            }
        }
        return table("Table", new JSONArray().put(row("mem_id", s(m, "mem_id"), "mem_name", s(m, "mem_name"),
                "mem_email", s(m, "mem_email"), "mem_telephone", s(m, "mem_telephone"), "mem_res_add", s(m, "mem_res_add"),
                "keywords", s(m, "keywords"), "mem_sub_id", s(m, "mem_sub_id"), "sub_name", subName,
                "photo", s(m, "photo"))));
    }

    private String updateMemberprofile(Map<String, String> p) {
        JSONObject m = member(arg(p, "clustercode"), arg(p, "mem_id"));
        if (m == null) {
            return status("Member not found");
        }
        if (arg(p, "mem_name").isEmpty() || arg(p, "mem_email").isEmpty() || arg(p, "mem_telephone").isEmpty()) {
            return status("Name, e-mail and phone are required");
        }
        put(m, "mem_name", arg(p, "mem_name"));
        put(m, "mem_email", arg(p, "mem_email"));
        put(m, "mem_telephone", arg(p, "mem_telephone"));
        put(m, "mem_res_add", arg(p, "mem_res_add"));
        put(m, "keywords", arg(p, "mem_keywords"));
        put(m, "mem_remarks", arg(p, "mem_remarks"));
        if (!arg(p, "mem_sub_id").isEmpty() && !arg(p, "mem_sub_id").equals("0")) {
            put(m, "mem_sub_id", arg(p, "mem_sub_id"));
        }
        if (!arg(p, "mem_image").isEmpty()) {
            put(m, "photo", arg(p, "mem_image").replaceAll("[\\s=]", ""));
        }
        JSONObject update = row("clustercode", s(m, "cluster"), "lib_code", arg(p, "lib_code"));
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("clustercode") && !e.getKey().equals("lib_code")) {
                put(update, e.getKey(), e.getKey().equals("mem_image") ? e.getValue().length() + " characters" : e.getValue());
            }
        }
        profileUpdates.add(update);
        return status("Profile updated successfully");
    }

    private String saveFeedback(Map<String, String> p) {
        if (arg(p, "subject").isEmpty()) {
            return status("Feedback cannot be empty");
        }
        feedback.add(row("clustercode", arg(p, "clustercode"), "mem_name", arg(p, "mem_name"), "mem_email", arg(p, "mem_email"),
                "mobile", arg(p, "mobile"), "subject", arg(p, "subject"), "date", LocalDate.now().format(DAY)));
        return status("Thank you, your feedback has been saved");
    }

    private String getDashboard(Map<String, String> p) {
        String action = arg(p, "action");
        String code = arg(p, "clustercode");
        String cluster = code.isEmpty() ? null : cluster(code);
        JSONArray rows = new JSONArray();
        if (!code.isEmpty() && cluster == null) {
            return table("Table", rows);
        }
        if (action.equalsIgnoreCase("dashboard")) {
            int holdings = 0;
            for (JSONObject h : list("holdings")) {
                JSONObject lib = library(null, s(h, "library"));
                holdings += lib != null && (cluster == null || cluster.equals(s(lib, "cluster"))) ? 1 : 0;
            }
            rows.put(row("lib_count", String.valueOf(count("libraries", cluster)), "cat_count", String.valueOf(count("catalogue", cluster)),
                    "hold_count", String.valueOf(holdings), "members_count", String.valueOf(count("members", cluster))));
        } else if (action.equalsIgnoreCase("catalogstatistics")) {
            Map<String, Integer> perYear = new TreeMap<>();
            for (JSONObject c : list("catalogue")) {
                if ((cluster == null || cluster.equals(s(c, "cluster"))) && !s(c, "year_of_pub").isEmpty()) {
                    perYear.merge(s(c, "year_of_pub"), 1, Integer::sum);
                }
            }
            for (Map.Entry<String, Integer> e : perYear.entrySet()) {
                rows.put(row("year", e.getKey(), "catalogs", String.valueOf(e.getValue())));
            }
        }
        return table("Table", rows);
    }

    // ---------------------------------------------------------------- files served over GET/HEAD

    /** The file on disk that answers a GET of this path, or null (404). */
    synchronized File resolveFile(String path, Map<String, String> query) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith("/viewimage.aspx")) {
            return library(cluster(query.getOrDefault("clustercode", "")), query.getOrDefault("lib_code", "")) != null
                    ? file("library.png") : null;
        }
        java.util.regex.Matcher isbn = java.util.regex.Pattern.compile("^/b/isbn/([0-9xX-]+)-[sml]\\.jpg$").matcher(lower);
        if (isbn.matches()) {
            return knownIsbn(isbn.group(1)) ? file("cover.png") : null;
        }
        int at = path.indexOf("/dfiles/digital_files/");
        if (at < 0) {
            return null;
        }
        String[] seg = path.substring(at + "/dfiles/digital_files/".length()).split("/");
        if (seg.length != 4) {
            return null;
        }
        String cluster = cluster(seg[0]);
        String area = seg[1];
        String id = seg[2];
        String name = seg[3];
        if (area.equals("ebooks") && id.equals("ir")) {
            for (JSONObject o : list("open_access")) {
                if (cluster != null && cluster.equals(s(o, "cluster"))) {
                    if (name.equals(s(o, "logo_file_name"))) {
                        return file("logo.png");
                    }
                    if (name.equals(s(o, "file_name"))) {
                        return placeholder(name);
                    }
                }
            }
        } else if (area.equals("ebooks")) {
            JSONObject item = digitalItem(cluster, id);
            if (item != null && !s(item, "coverphoto").isEmpty() && name.equals(s(item, "cat_no") + "_coverphoto." + s(item, "coverphoto"))) {
                return file("coverphoto.png");
            }
            if (files(item).contains(name)) {
                return placeholder(name);
            }
        } else if (area.equals("articles")) {
            JSONObject a = article(cluster, id);
            if (a != null && name.equals(s(a, "filename"))) {
                return placeholder(name);
            }
        }
        return null;
    }

    /** The placeholder that stands for a named digital file, chosen by its extension. */
    File placeholder(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": return file("figure.png");
            case "mp4": case "avi": case "mov": case "3gp": return file("movie.mp4");
            default: return file("ebook.pdf");
        }
    }

    private File file(String name) {
        File f = new File(filesDir, name);
        return f.isFile() ? f : null;
    }

    private static String base64(File f) {
        try {
            return f == null ? "" : Base64.getEncoder().withoutPadding().encodeToString(Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    private boolean knownIsbn(String isbn) {
        String wanted = isbn.replace("-", "").toUpperCase(Locale.ROOT);
        for (String listName : new String[]{"catalogue", "eresources"}) {
            for (JSONObject c : list(listName)) {
                if (!wanted.isEmpty() && s(c, "standard_no").replace("-", "").toUpperCase(Locale.ROOT).equals(wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- look-ups

    /** The cluster's code (cl_name) for a code or alias, case-insensitive; null when unknown. */
    private String cluster(String code) {
        for (JSONObject c : list("clusters")) {
            if (code.trim().equalsIgnoreCase(s(c, "cl_name")) || (!s(c, "alias").isEmpty() && code.trim().equalsIgnoreCase(s(c, "alias")))) {
                return s(c, "cl_name");
            }
        }
        return null;
    }

    /** A library of the cluster (any cluster when cluster is null). */
    private JSONObject library(String cluster, String lib) {
        for (JSONObject l : list("libraries")) {
            if (s(l, "lib_name").equalsIgnoreCase(lib.trim()) && (cluster == null || cluster.equals(s(l, "cluster")))) {
                return l;
            }
        }
        return null;
    }

    private JSONObject member(String clusterCode, String memId) {
        String cluster = cluster(clusterCode);
        for (JSONObject m : list("members")) {
            if (cluster != null && cluster.equals(s(m, "cluster")) && s(m, "mem_id").equalsIgnoreCase(memId.trim())) {
                return m;
            }
        }
        return null;
    }

    private JSONObject catalogueItem(String cluster, String catNo) {
        return find("catalogue", cluster, "cat_no", id(catNo));
    }

    private JSONObject eresource(String cluster, String catNo) {
        return find("eresources", cluster, "cat_no", id(catNo));
    }

    /** A catalogue item or e-resource: both can have digital files. */
    private JSONObject digitalItem(String cluster, String catNo) {
        JSONObject c = catalogueItem(cluster, catNo);
        return c != null ? c : eresource(cluster, catNo);
    }

    private JSONObject article(String cluster, String artNo) {
        for (JSONObject a : list("articles")) {
            if (s(a, "art_no").equals(id(artNo)) && catalogueItem(cluster, s(a, "cat_no")) != null) {
                return a;
            }
        }
        return null;
    }

    private JSONObject find(String listName, String cluster, String key, String value) {
        for (JSONObject o : list(listName)) {
            if (cluster != null && cluster.equals(s(o, "cluster")) && s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Holding rows of an item in this library (mine) or in the cluster's other libraries. */
    private List<JSONObject> holdings(String cluster, String catNo, String lib, boolean mine) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : list("holdings")) {
            JSONObject l = library(cluster, s(h, "library"));
            if (l == null || cluster == null || !s(h, "cat_no").equals(id(catNo)) || s(h, "library").equalsIgnoreCase(lib.trim()) != mine) {
                continue;
            }
            rows.add(row("hold_id", s(h, "hold_id"), "accession_no", s(h, "accession_no"), "class_no", s(h, "class_no"),
                    "sta_name", s(h, "sta_name"),
                    "location", mine ? s(h, "location") : s(l, "lib_full_name") + ", " + s(h, "location"),
                    "lib_name", s(l, "lib_name"), "lib_full_name", s(l, "lib_full_name")));
        }
        rows.sort(Comparator.comparing(o -> s(o, "accession_no")));
        return rows;
    }

    private JSONObject bookRow(JSONObject c) {
        JSONObject r = pick(c, BOOK_FIELDS);
        if (s(c, "imprint").isEmpty()) {
            String imprint = s(c, "pub_place");
            imprint += (imprint.isEmpty() || s(c, "pub_name").isEmpty() ? "" : " : ") + s(c, "pub_name");
            imprint += (imprint.isEmpty() || s(c, "year_of_pub").isEmpty() ? "" : ", ") + s(c, "year_of_pub");
            put(r, "imprint", imprint);
        }
        return r;
    }

    private JSONObject articleRow(String cluster, JSONObject a) {
        JSONObject parent = catalogueItem(cluster, s(a, "cat_no"));
        String filename = s(a, "filename");
        String photo = s(a, "photo");
        return row("art_no", s(a, "art_no"), "cat_no", s(a, "cat_no"), "art_title", s(a, "art_title"),
                "sub_title", s(a, "sub_title"), "authors", s(a, "authors"), "title", s(parent, "title"),
                "place_of_pub", s(parent, "pub_place"), "year_of_pub", "", "standard_no", s(parent, "standard_no"),
                "vol", s(a, "vol"), "issue", s(a, "issue"), "period", s(a, "period"), "art_year", s(a, "art_year"),
                "page", s(a, "page"), "abstract", s(a, "abstract"), "keywords", s(a, "keywords"), "url", s(a, "url"),
                "filename", filename,
                "filepath", filename.isEmpty() ? "" : "library-service.example/mobileservice/dfiles/digital_files/"
                        + cluster + "/articles/" + s(a, "art_no") + "/" + filename,
                "photo_file", photo.isEmpty() ? "" : base64(file(photo)));
    }

    private List<String> files(JSONObject item) {
        List<String> names = new ArrayList<>();
        JSONArray a = item == null ? null : item.optJSONArray("files");
        for (int i = 0; a != null && i < a.length(); i++) {
            names.add(a.optString(i));
        }
        return names;
    }

    private int count(String listName, String cluster) {
        int n = 0;
        for (JSONObject o : list(listName)) {
            n += cluster == null || cluster.equals(s(o, "cluster")) ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- helpers

    private List<JSONObject> list(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    private static String s(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key, "");
    }

    /** A request property, trimmed; "" when absent. */
    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** A catalogue or article number as the data holds it: "1001.0" and "null" are normalised. */
    private static String id(String v) {
        String t = v == null ? "" : v.trim();
        if (t.equalsIgnoreCase("null")) {
            return "";
        }
        return t.endsWith(".0") ? t.substring(0, t.length() - 2) : t;
    }

    private static String[] words(String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        return t.isEmpty() ? new String[0] : t.split("\\s+");
    }

    /** Every word occurs in at least one of the fields (case-insensitive). */
    private static boolean matches(String[] words, JSONObject o, String... fields) {
        for (String w : words) {
            boolean found = false;
            for (String f : fields) {
                found |= s(o, f).toLowerCase(Locale.ROOT).contains(w);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject pick(JSONObject from, String[] keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            put(r, k, s(from, k));
        }
        return r;
    }

    static JSONObject row(Object... keyValues) {
        JSONObject r = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(r, (String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return r;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String status(String message) {
        return table("Table1", new JSONArray().put(row("Status", message)));
    }

    /** JSON text of {name: rows}; an '=' in a value is sent as it is, as the library's service sends it. */
    private static String table(String name, JSONArray rows) {
        return new Json().put(name, rows).text();
    }

    private static String clean(String text) {
        return text.replace('=', '-').replace(';', ',');
    }

    /** A JSON object reply. */
    private static final class Json {
        private final JSONObject o = new JSONObject();

        Json put(String key, Object value) {
            LibraryData.put(o, key, value);
            return this;
        }

        String text() {
            return o.toString();
        }
    }
}
