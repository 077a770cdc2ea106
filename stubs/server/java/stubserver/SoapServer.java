// Stand-in for the app's SOAP 1.1 (.NET ASMX) server wsService.asmx: answers from in-memory data seeded from /seed.json.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A small HTTP/1.1 server on 127.0.0.1 (plain sockets: com.sun.net.httpserver cannot route the app's
 * "//wsService.asmx"). POST /wsService.asmx (any number of leading slashes) takes a SOAP request and
 * dispatches on the local name of the Body's first element; GET /pic/user/ID, /pic/case/ID, /pic/comment/ID,
 * /pic/ngo/ID and /pic/provider/ID serve the pictures.
 */
public class SoapServer {
    private static final String NS = "http://ws.service.example/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter HEADER = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final Comparator<Case> NEWEST_FIRST =
            Comparator.comparing((Case c) -> c.created).thenComparingInt(c -> c.id).reversed();
    private static final String[] FACILITIES = {"HasAnimalTransportService", "HasVetDoctor", "HasShelter",
            "HasElectrical_Crematorium", "HasCatcher", "HasSterilizationFacility", "HasOTFacilities", "HasBoarding",
            "HasXRay", "HasUltraSound", "HasBloodBank", "HasPathology", "HasVaccination"};
    /** The radius in km within which GetAmbulance_ForCase looks for ambulances, sent back as Distance_Consider. */
    private static final int DISTANCE_CONSIDER = 15;

    /** One account; flag is "" for a local sign-up, else the social network ("FB", "GOOGLE") of socialId. */
    static class User {
        int id, experience, medals;
        String email = "", name = "", mobile = "", location = "", flag = "", socialId = "";
        String password, token, gcmId;
        boolean admin, active = true;
        byte[] picture;
        final List<Integer> friends = new ArrayList<>();
        /** Where the user last asked for the feed from, once known. */
        Double lat, lon;
    }

    /** A rescue case; status "O" open, "C" closed, "R" reopened; amount is the money contributed so far. */
    static class Case {
        int id, userId, responseCode;
        String description = "", landmark = "", location = "", fullLocation = "";
        double lat, lon;
        String status = "O";
        boolean deleted, ambulance;
        LocalDateTime created;
        byte[] picture;
        Double amount;
        final List<Comment> comments = new ArrayList<>();
        final List<Integer> tagged = new ArrayList<>();
        /** Ids of the users given a medal for this case. */
        final List<Integer> medals = new ArrayList<>();
    }

    /** A comment on a case; picture is null when none was sent. */
    static class Comment {
        int id, userId;
        String text = "";
        LocalDateTime created;
        byte[] picture;
    }

    /** An NGO centre; ratings maps user id to that user's rating; a null phone means none. */
    static class Ngo {
        int id;
        String name = "", address = "", state = "", mobile, phoneTwo, phoneThree;
        double lat, lon;
        byte[] picture;
        final Map<String, Boolean> facilities = new LinkedHashMap<>();
        final Map<Integer, Double> ratings = new HashMap<>();
        final List<NgoComment> comments = new ArrayList<>();
    }

    static class NgoComment {
        int id, userId;
        String text;
        LocalDateTime created;
    }

    /** A pet-service provider; kind 1 Veterinary Doctor, 2 Dog Walker, 3 Dog Trainer, 4 Grooming, 5 Dog Boarding,
     *  6 Dog Catcher, 7 Pet Shop. */
    static class Provider {
        int id, kind;
        String name = "", address = "", mobile = "", email = "", experience = "", specialization = "";
        boolean ambulance;
        byte[] picture;
    }

    /** An animal transport (ambulance) and its driver; scheme 1 is free, 2 paid. */
    static class Ambulance {
        int id, scheme;
        String operatedBy = "", driverName = "", driverMobile = "";
        double lat, lon;
    }

    /** A request for an ambulance on a case; status "BOOKED", then the driver (no app here) "ACCEPTED" or "REJECTED". */
    static class Call {
        int caseId, ambulanceId, userId;
        String status;
    }

    /** Something that happened to a user or a user's case; type 1 plain, 2 with a number to call, 3 asks for medals. */
    static class Notice {
        int id, userId, caseId, type;
        String name = "", picture = "", message = "", number = "";
        LocalDateTime created;
    }

    private static final class Reply {
        final String status, type;
        final byte[] body;

        Reply(String status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final ServerSocket socket;
    private final Thread acceptor;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver-worker");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final List<Case> cases = new ArrayList<>();
    private final List<Ngo> ngos = new ArrayList<>();
    private final List<Provider> providers = new ArrayList<>();
    private final List<Ambulance> ambulances = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();

    private SoapServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        seed();
        acceptor = new Thread(this::acceptLoop, "stubserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static SoapServer start(int port) {
        try {
            return new SoapServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return base() + "/wsService.asmx";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        SoapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub SOAP server at " + server.url());
        server.acceptor.join();
    }

    /** The device (push) registration id stored by SaveDeviceGCMID for that user, or null. */
    public synchronized String gcmIdOf(String email) {
        User u = byEmail(email);
        return u == null ? null : u.gcmId;
    }

    // ---- operations: the reply text is XML-escaped and wrapped by soap() ----

    private String dispatch(String op, Map<String, String> p) {
        switch (op) {
            case "Login": return login(p);
            case "GetUsersData": return getUsersData(p);
            case "SaveUser": return saveUser(p);
            case "ForgotPassword": return forgotPassword(p);
            case "ChangePassword": return changePassword(p);
            case "SaveDeviceGCMID": return saveDeviceGcmId(p);
            case "GetCasesForResq": return getCasesForResq(p);
            case "GetSearchNewsFeed": return getSearchNewsFeed(p);
            case "UpdateCase": return updateCase(p);
            case "GetUserProfile": return getUserProfile(p);
            case "TransactionOnResQ": return transactionOnResQ(p);
            case "CreateCase": return createCase(p);
            case "GetComments": return getComments(p);
            case "WriteComment": return writeComment(p);
            case "EditComment": return changeComment(p, false);
            case "DeleteComment": return changeComment(p, true);
            case "GetTaggedFriends": return getTaggedFriends(p);
            case "SearchFriend_ForTag": return searchFriendForTag(p);
            case "EditTaggedFriends": return editTaggedFriends(p);
            case "SearchAndGetFriendList": return searchAndGetFriendList(p);
            case "AddDeleteUserFriend": return addDeleteUserFriend(p);
            case "DisableUser": return disableUser(p);
            case "GetNGOCenterList": return getNgoCenterList(p);
            case "PostNGORating": return postNgoRating(p);
            case "GetServiceTypeList": return getServiceTypeList(p);
            case "GetNGOCommentList": return getNgoCommentList(p);
            case "PostNGOCommentAndGetList": return postNgoCommentAndGetList(p);
            case "DeleteNGOComment": return deleteNgoComment(p);
            case "GetAmbulance_ForCase": return getAmbulanceForCase(p);
            case "Ambulance_GetCallStatus": return ambulanceGetCallStatus(p);
            case "AmbulanceCallLog": return ambulanceCallLog(p);
            case "Ambulance_GetCurrentPosition": return ambulanceGetCurrentPosition(p);
            case "GetNotification": return getNotification(p);
            case "GetSearchNewsFeed_ForNotification": return getSearchNewsFeedForNotification(p);
            case "GetUsersToAssignMedal": return getUsersToAssignMedal(p);
            case "AssignMedal": return assignMedal(p);
            default: return null;
        }
    }

    private String login(Map<String, String> p) {
        String token = arg(p, "securetoken").trim();
        if (!token.isEmpty()) {
            User u = byToken(token);
            return u == null ? status("invalid", "Invalid or expired session, please log in again") : loginOk(u);
        }
        User u = byEmail(arg(p, "email"));
        if (u == null || u.password == null || !u.password.equals(arg(p, "password"))) {
            return status("invalid", "Invalid email or password");
        }
        return loginOk(u);
    }

    private String getUsersData(Map<String, String> p) {
        User u = bySocialId(arg(p, "flag"), arg(p, "UserId"));
        return u == null ? status("invalid", "User not registered") : loginOk(u);
    }

    private String saveUser(Map<String, String> p) {
        String flag = arg(p, "flag").trim().toUpperCase(Locale.ROOT);
        boolean local = flag.isEmpty() || flag.equals("LOCAL");
        String email = arg(p, "Email").trim();
        if (email.isEmpty() && local) email = arg(p, "UserID").trim();
        if (arg(p, "Name").trim().isEmpty()) return status("error", "Please enter your name");
        if (email.isEmpty()) return status("error", "Please enter your email address");
        if (byEmail(email) != null) return status("error", "This email is already registered");
        User u = new User();
        if (local) {
            if (arg(p, "Password").isEmpty()) return status("error", "Please enter a password");
            u.password = arg(p, "Password");
        } else {
            u.flag = flag;
            u.socialId = arg(p, "UserID").trim();
            if (u.socialId.isEmpty()) return status("error", "The social account id is missing");
            if (bySocialId(flag, u.socialId) != null) return status("error", "This account is already registered");
        }
        u.id = nextId(users, x -> x.id);
        u.email = email;
        u.name = arg(p, "Name").trim();
        u.mobile = arg(p, "Mobile").trim();
        u.location = arg(p, "Location").trim();
        u.experience = toInt(arg(p, "Experience"));
        u.picture = decodePicture(arg(p, "strProfilePic"));
        users.add(u);
        return loginOk(u);
    }

    private String forgotPassword(Map<String, String> p) {
        User u = byEmail(arg(p, "emailid"));
        if (u == null) return "No account found for this email";
        return "success: password reset mail sent to " + u.email;
    }

    private String changePassword(Map<String, String> p) {
        User u = session(arg(p, "SecureToken"));
        if (u == null) return "error: invalid session";
        if (u.password == null || !u.password.equals(arg(p, "OldPwd"))) return "Old password is wrong";
        if (arg(p, "NewPwd").isEmpty()) return "error: the new password is empty";
        u.password = arg(p, "NewPwd");
        u.token = null;
        return "Password changed successfully";
    }

    private String saveDeviceGcmId(Map<String, String> p) {
        User u = session(arg(p, "securetoken"));
        if (u == null) return "error: invalid session";
        String id = arg(p, "GCMID").trim();
        if (id.isEmpty() || id.startsWith("Error :")) return "error: no device id";
        u.gcmId = id;
        return "success";
    }

    /** The news feed: one page of the non-deleted cases, newest first; the place asked from is kept as mine. */
    private String getCasesForResq(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return table(row("LoginStatus", "error: invalid token"));
        String status = arg(p, "CaseStatus").trim();
        List<Case> found = new ArrayList<>();
        for (Case c : cases) if (!c.deleted && (status.isEmpty() || c.status.equals(status))) found.add(c);
        found.sort(NEWEST_FIRST);
        double lat = toDouble(arg(p, "UserLat")), lon = toDouble(arg(p, "UserLong"));
        me.lat = lat;
        me.lon = lon;
        int size = pageSize(p);
        List<Case> shown = page(found, toInt(arg(p, "PageNo")), size);
        if (shown == null) return "{}";
        List<JSONObject> rows = new ArrayList<>();
        for (Case c : shown) {
            rows.add(put(caseRow(c, me, lat, lon), "TotalRows", found.size(), "TotalPages", (found.size() + size - 1) / size));
        }
        return table(rows);
    }

    /** Cases whose id, city, full location or poster name matches SearchText, newest first. */
    private String getSearchNewsFeed(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return table(row("LoginStatus", "error: invalid token"));
        String text = arg(p, "SearchText").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return "{}";
        List<Case> found = new ArrayList<>();
        for (Case c : cases) {
            User poster = byId(String.valueOf(c.userId));
            if (!c.deleted && (text.equals(String.valueOf(c.id)) || c.location.toLowerCase(Locale.ROOT).contains(text)
                    || c.fullLocation.toLowerCase(Locale.ROOT).contains(text)
                    || poster != null && poster.name.toLowerCase(Locale.ROOT).contains(text))) found.add(c);
        }
        if (found.isEmpty()) return "{}";
        found.sort(NEWEST_FIRST);
        double lat = toDouble(arg(p, "UserLat")), lon = toDouble(arg(p, "UserLong"));
        List<JSONObject> rows = new ArrayList<>();
        for (Case c : found) rows.add(put(caseRow(c, me, lat, lon), "TotalRows", found.size()));
        return table(rows);
    }

    /** Closes ("C") or reopens ("R") a case for its poster or an admin; "Delete" is for admins only. */
    private String updateCase(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseId"));
        if (c == null) return "error: no such case";
        String status = arg(p, "CaseStatus").trim();
        if (status.equals("C") || status.equals("R")) {
            if (c.userId != me.id && !me.admin) return "unknown: not your case";
            if (status.equals("C") && !c.status.equals("C")) {
                notice(c.userId, me.name, pictureUrl(me), c.id, 3,
                        "Case " + c.id + " is closed. Give medals to those who helped.", "");
            }
            c.status = status;
            return "success";
        }
        if (!status.equals("Delete")) return "error: unknown status";
        if (!me.admin) return "unknown: only an admin can delete a case";
        c.deleted = true;
        return "success";
    }

    /** My name, mobile and email, which the contribution screen passes to the payment gateway. */
    private String getUserProfile(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return status("invalid", "Invalid or expired session, please log in again");
        return table(row("Status", "success", "Name", me.name, "Mobile", me.mobile, "Email", me.email));
    }

    /** Records a paid contribution of Amount rupees to a case; the feed's Amount is what has been paid. */
    private String transactionOnResQ(Map<String, String> p) {
        if (session(arg(p, "SecureToken")) == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseID"));
        if (c == null) return "error: no such case";
        int amount = toInt(arg(p, "Amount"));
        if (amount <= 0 || arg(p, "transactionID").trim().isEmpty()) return "error: no payment";
        c.amount = (c.amount == null ? 0 : c.amount) + amount;
        return "success";
    }

    /** Posts a new open case as mine; answers "success~" and its id. */
    private String createCase(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        String text = arg(p, "Description").trim();
        if (text.isEmpty()) return "error: empty description";
        Case c = new Case();
        c.id = nextId(cases, x -> x.id);
        c.userId = me.id;
        c.description = text;
        c.landmark = arg(p, "LandMark").trim();
        c.location = c.fullLocation = arg(p, "CaseLocation").trim();
        c.lat = toDouble(arg(p, "CaseLat"));
        c.lon = toDouble(arg(p, "CaseLong"));
        c.ambulance = toInt(arg(p, "IsAmbulanceCase")) == 1;
        c.created = LocalDateTime.now();
        c.picture = decodePicture(arg(p, "strCasePicture"));
        cases.add(c);
        return "success~" + c.id;
    }

    /** A case's comments, oldest first, with the author's details and whether I may edit each. */
    private String getComments(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseId"));
        if (c == null) return "error: no such case";
        List<Comment> list = new ArrayList<>(c.comments);
        list.sort(Comparator.comparing((Comment m) -> m.created).thenComparingInt(m -> m.id));
        List<JSONObject> rows = new ArrayList<>();
        for (Comment m : list) {
            User author = byId(String.valueOf(m.userId));
            if (author == null) author = new User();
            rows.add(row("FeedCommentID", m.id, "CaseID", c.id, "Name", author.name,
                    "FullProfilePicPath", pictureUrl(author), "UserRole", role(author), "UserAddress", author.location,
                    "UserExperience", author.experience + " years", "Comment", m.text, "CreatedOn", age(m.created),
                    "CommentPicPath", m.picture == null ? "" : base() + "/pic/comment/" + m.id,
                    "isEditable", String.valueOf(m.userId == me.id)));
        }
        return table(rows);
    }

    /** Adds my comment (text, picture or both) to a case. */
    private String writeComment(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "Caseid"));
        if (c == null) return "error: no such case";
        Comment m = new Comment();
        m.text = arg(p, "Description").trim();
        m.picture = decodePicture(arg(p, "strCasePicture"));
        if (m.text.isEmpty() && m.picture == null) return "error: empty comment";
        for (Case o : cases) for (Comment x : o.comments) m.id = Math.max(m.id, x.id);
        m.id++;
        m.userId = me.id;
        m.created = LocalDateTime.now();
        c.comments.add(m);
        if (c.userId != me.id) {
            notice(c.userId, me.name, pictureUrl(me), c.id, 1, me.name + " commented on your case " + c.id, "");
        }
        return "success";
    }

    /** Edits (EditComment) or deletes (DeleteComment) a case comment, for its author only. */
    private String changeComment(Map<String, String> p, boolean delete) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Comment m = commentById(arg(p, "CommentId"));
        if (m == null) return "error: no such comment";
        if (m.userId != me.id) return "error: not your comment";
        String text = arg(p, "comment").trim();
        if (delete) {
            for (Case c : cases) c.comments.remove(m);
        } else if (text.isEmpty()) {
            return "error: empty comment";
        } else {
            m.text = text;
        }
        return "success";
    }

    /** The existing users tagged on a case, in tagged order. */
    private String getTaggedFriends(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseId"));
        if (c == null) return "error: no such case";
        List<JSONObject> rows = new ArrayList<>();
        for (int id : c.tagged) {
            User u = byId(String.valueOf(id));
            if (u != null) rows.add(tagRow(u, true));
        }
        return table(rows);
    }

    /** Active users but me whose name, email or location holds SearchUserText, marked if tagged on the case. */
    private String searchFriendForTag(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseId"));
        if (c == null) return "error: no such case";
        String key = arg(p, "SearchUserText").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (User u : users) {
            boolean match = !key.isEmpty() && matches(u, key);
            if (u.active && u != me && match) rows.add(tagRow(u, c.tagged.contains(u.id)));
        }
        return table(rows);
    }

    /** Replaces the users tagged on a case with UserIds ("7,9,"), skipping unknown ids and repeats. */
    private String editTaggedFriends(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseId"));
        if (c == null) return "error: no such case";
        List<Integer> before = new ArrayList<>(c.tagged);
        c.tagged.clear();
        for (String id : arg(p, "UserIds").split(",")) {
            User u = byId(id);
            if (u == null || c.tagged.contains(u.id)) continue;
            c.tagged.add(u.id);
            if (!before.contains(u.id) && u != me) {
                notice(u.id, me.name, pictureUrl(me), c.id, 1, me.name + " tagged you on case " + c.id, "");
            }
        }
        return "success";
    }

    /** Active users whose name, email or location holds SearchKey; with no key, my friends. */
    private String searchAndGetFriendList(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return "error: invalid session";
        String key = arg(p, "SearchKey").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (User u : users) {
            boolean friend = me.friends.contains(u.id);
            boolean match = key.isEmpty() ? friend : matches(u, key);
            if (u.active && match) {
                rows.add(row("ID", u.id, "Name", u.name, "ImageUrl", pictureUrl(u), "Location", u.location,
                        "Medal", String.valueOf(u.medals), "isFriend", friend ? 1 : 0, "UserRole", role(u)));
            }
        }
        return rows.isEmpty() ? "{}" : table(rows);
    }

    /** Adds FriendID to my friends, or removes it if it is there. */
    private String addDeleteUserFriend(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return "error: invalid session";
        User friend = byId(arg(p, "FriendID").trim());
        if (friend == null || friend == me) return "error: no such user";
        if (!me.friends.remove((Integer) friend.id)) me.friends.add(friend.id);
        return "success";
    }

    /** An admin deactivates a user, whose next login is refused. */
    private String disableUser(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return "error: invalid session";
        if (!me.admin) return "error: not authorized";
        User u = byId(arg(p, "DisableUserID").trim());
        if (u == null || u == me) return "error: no such user";
        u.active = false;
        return "success";
    }

    /**
     * All NGOs, nearest first to where I last asked for the feed, with average rating, my rating and
     * facility flags; the app takes "invalid" as logged out.
     */
    private String getNgoCenterList(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return "invalid session";
        List<Ngo> near = new ArrayList<>(ngos);
        if (me.lat != null) near.sort(Comparator.comparingDouble(n -> km(me.lat, me.lon, n.lat, n.lon)));
        List<JSONObject> rows = new ArrayList<>();
        for (Ngo n : near) {
            Double mine = n.ratings.get(me.id);
            JSONObject r = row("ID", String.valueOf(n.id), "Name", n.name, "Address", n.address, "State", n.state,
                    "Rating", n.ratings.isEmpty() ? JSONObject.NULL : average(n),
                    "UserRating", mine == null ? JSONObject.NULL : mine,
                    "Mobile", orNull(n.mobile), "phonetwo", orNull(n.phoneTwo), "phonethree", orNull(n.phoneThree),
                    "Picture", n.picture == null ? JSONObject.NULL : base() + "/pic/ngo/" + n.id,
                    "Latitude", n.lat, "Longitude", n.lon);
            for (Map.Entry<String, Boolean> f : n.facilities.entrySet()) put(r, f.getKey(), f.getValue());
            rows.add(put(r, "IsGCMIDRegister", me.gcmId != null ? 1 : 0));
        }
        return table(rows);
    }

    /** Stores or replaces my 0..5 rating of an NGO; answers the new average as a bare number. */
    private String postNgoRating(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return "error: invalid session";
        Ngo n = ngoById(arg(p, "NGOID"));
        if (n == null) return "error: no such NGO";
        double rating;
        try {
            rating = Double.parseDouble(arg(p, "Rating").trim());
        } catch (NumberFormatException e) {
            return "error: bad rating";
        }
        if (!(rating >= 0 && rating <= 5)) return "error: bad rating";
        n.ratings.put(me.id, rating);
        return String.valueOf(average(n));
    }

    /** The providers of one service type ("1".."7"). */
    private String getServiceTypeList(Map<String, String> p) {
        if (session(arg(p, "securetoken")) == null) return "error: invalid session";
        String kind = arg(p, "serviceTypeId").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (Provider v : providers) {
            if (!String.valueOf(v.kind).equals(kind)) continue;
            rows.add(row("ID", String.valueOf(v.id), "Name", v.name, "Address", v.address, "Mobile", v.mobile,
                    "Email", v.email, "Experience", v.experience, "Specialization", v.specialization,
                    "HasAmbulance", String.valueOf(v.ambulance),
                    "ngoImageUrl", v.picture == null ? "null" : base() + "/pic/provider/" + v.id));
        }
        return rows.isEmpty() ? "{}" : table(rows);
    }

    /** An NGO's comments, newest first. */
    private String getNgoCommentList(Map<String, String> p) {
        if (session(arg(p, "securetoken")) == null) return "error: invalid session";
        Ngo n = ngoById(arg(p, "NGOID"));
        return n == null ? "error: no such NGO" : ngoComments(n);
    }

    /** Adds my comment to an NGO and answers its comment list as GetNGOCommentList does. */
    private String postNgoCommentAndGetList(Map<String, String> p) {
        User me = session(arg(p, "securetoken"));
        if (me == null) return "error: invalid session";
        Ngo n = ngoById(arg(p, "NGOID"));
        if (n == null) return "error: no such NGO";
        String text = arg(p, "Comment").trim();
        if (text.isEmpty()) return "error: empty comment";
        NgoComment c = new NgoComment();
        for (Ngo o : ngos) for (NgoComment m : o.comments) c.id = Math.max(c.id, m.id);
        c.id++;
        c.userId = me.id;
        c.text = text;
        c.created = LocalDateTime.now();
        n.comments.add(c);
        return ngoComments(n);
    }

    /** Deletes an NGO comment for its author or an admin. */
    private String deleteNgoComment(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid session";
        for (Ngo n : ngos) {
            NgoComment c = findById(n.comments, x -> x.id, arg(p, "CommentId"));
            if (c == null) continue;
            if (c.userId != me.id && !me.admin) return "error: not your comment";
            n.comments.remove(c);
            return "success";
        }
        return "error: no such comment";
    }

    /** The ambulances of a scheme within DISTANCE_CONSIDER km of the case, nearest first; no "Table" when none. */
    private String getAmbulanceForCase(Map<String, String> p) {
        double lat = toDouble(arg(p, "Case_Lat")), lon = toDouble(arg(p, "Case_Long"));
        String scheme = arg(p, "AmbulanceSchemeId").trim();
        List<Ambulance> near = new ArrayList<>();
        for (Ambulance a : ambulances) {
            if (String.valueOf(a.scheme).equals(scheme) && km(lat, lon, a.lat, a.lon) <= DISTANCE_CONSIDER) near.add(a);
        }
        near.sort(Comparator.comparingDouble(a -> km(lat, lon, a.lat, a.lon)));
        List<JSONObject> rows = new ArrayList<>();
        for (Ambulance a : near) {
            rows.add(row("AmbulanceID", a.id, "OperatedBy", a.operatedBy, "DriverName", a.driverName,
                    "DriverMobile", a.driverMobile, "Lattitude", a.lat, "Longitude", a.lon,
                    "TotalDistance", Math.round(km(lat, lon, a.lat, a.lon) * 100) / 100.0));
        }
        JSONObject reply = rows.isEmpty() ? new JSONObject() : row("Table", new JSONArray(rows));
        return put(reply, "Table1", new JSONArray().put(row("Distance_Consider", DISTANCE_CONSIDER))).toString();
    }

    /** The ambulance calls on a case in the order they were made, with the ambulance's operator and driver. */
    private String ambulanceGetCallStatus(Map<String, String> p) {
        if (session(arg(p, "vcrSecureToken")) == null) return table(row("StatusDesc", "Invalid token"));
        List<JSONObject> rows = new ArrayList<>();
        for (Call k : callsOf(arg(p, "CaseID"))) {
            Ambulance a = ambulanceById(String.valueOf(k.ambulanceId));
            if (a == null) a = new Ambulance();
            rows.add(row("RequestUserID", k.userId, "StatusDesc", k.status, "AmbulanceID", k.ambulanceId,
                    "OperatedBy", a.operatedBy, "DriverName", a.driverName, "DriverMobile", a.driverMobile));
        }
        return table(rows);
    }

    /** flag CHECK: may this ambulance be called for the case; INSERT: calls it for me (BOOKED, case ResponseCode 3). */
    private String ambulanceCallLog(Map<String, String> p) {
        User me = session(arg(p, "vcrSecureToken"));
        if (me == null) return callLog("Invalid token", null);
        Case c = liveCase(arg(p, "CaseID"));
        Ambulance a = ambulanceById(arg(p, "AmbulanceID"));
        boolean insert = arg(p, "flag").trim().equalsIgnoreCase("INSERT");
        // A CHECK may come before its case exists (case 0): an emergency posts its case once the user confirms.
        if (a == null || c == null && (insert || toInt(arg(p, "CaseID")) != 0)) {
            return callLog("No such case or animal transport", null);
        }
        for (Call k : callsOf(arg(p, "CaseID"))) {
            if (k.status.equals("BOOKED") || k.status.equals("ACCEPTED")) {
                return callLog("Animal transport already requested for this case", null);
            }
        }
        if (!insert) return callLog("SUCCESS", "SUCCESS: " + a.operatedBy + " can come");
        Call k = new Call();
        k.caseId = c.id;
        k.ambulanceId = a.id;
        k.userId = me.id;
        k.status = "BOOKED";
        calls.add(k);
        c.responseCode = 3;
        return callLog("SUCCESS", "Request sent to " + a.operatedBy + ", the driver will call you");
    }

    /** Where the ambulance of the case's last ACCEPTED call is. */
    private String ambulanceGetCurrentPosition(Map<String, String> p) {
        if (session(arg(p, "SecureToken")) == null) return "error: invalid token";
        Ambulance a = null;
        for (Call k : callsOf(arg(p, "CaseId"))) {
            if (k.status.equals("ACCEPTED")) a = ambulanceById(String.valueOf(k.ambulanceId));
        }
        return a == null ? "error: no ambulance assigned" : table(row("Lat", a.lat, "Long", a.lon));
    }

    /** My notices, newest first, one page of PageSize (15 when none) as GetCasesForResq pages. */
    private String getNotification(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        List<Notice> found = new ArrayList<>();
        for (Notice n : notices) if (n.userId == me.id) found.add(n);
        found.sort(Comparator.comparing((Notice n) -> n.created).thenComparingInt(n -> n.id).reversed());
        int size = pageSize(p);
        List<Notice> shown = page(found, toInt(arg(p, "PageNo")), size);
        if (shown == null) return "{}";
        List<JSONObject> rows = new ArrayList<>();
        for (Notice n : shown) {
            rows.add(row("CaseID", n.caseId, "Name", n.name, "ProfilePic", n.picture, "Message", n.message,
                    "Mobile", n.number, "NotificationType", n.type, "CreatedOn", age(n.created) + " ago",
                    "TotalRows", found.size(), "TotalPages", (found.size() + size - 1) / size));
        }
        return table(rows);
    }

    /** The live case whose id is SearchText as one feed row, for opening a notice; {} when there is none. */
    private String getSearchNewsFeedForNotification(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return table(row("LoginStatus", "error: invalid token"));
        Case c = liveCase(arg(p, "SearchText").trim());
        if (c == null) return "{}";
        double lat = toDouble(arg(p, "UserLat")), lon = toDouble(arg(p, "UserLong"));
        return table(put(caseRow(c, me, lat, lon), "TotalRows", 1));
    }

    /** The helpers of the poster's (or an admin's) case, each marked if given a medal for it. */
    private String getUsersToAssignMedal(Map<String, String> p) {
        User me = session(arg(p, "SecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseId"));
        if (c == null) return "error: no such case";
        if (c.userId != me.id && !me.admin) return "error: not your case";
        List<JSONObject> rows = new ArrayList<>();
        for (User u : helpers(c)) {
            rows.add(row("UserId", u.id, "Name", u.name, "ProfilePic", pictureUrl(u), "Location", u.location,
                    "isMedalAssign", c.medals.contains(u.id) ? "Y" : "N"));
        }
        return table(rows);
    }

    /** Gives a medal for the poster's (or an admin's) case to each helper in UserIDs ("12#40#") not yet given one. */
    private String assignMedal(Map<String, String> p) {
        User me = session(arg(p, "vcrSecureToken"));
        if (me == null) return "error: invalid token";
        Case c = liveCase(arg(p, "CaseID"));
        if (c == null) return "error: no such case";
        if (c.userId != me.id && !me.admin) return "error: not your case";
        List<User> helpers = helpers(c);
        boolean awarded = false;
        for (String id : arg(p, "UserIDs").split("#")) {
            User u = byId(id);
            if (u == null || !helpers.contains(u) || c.medals.contains(u.id)) continue;
            c.medals.add(u.id);
            u.medals++;
            awarded = true;
        }
        return awarded ? "success" : "error: nobody to award";
    }

    // ---- helpers for the operations ----

    /** Adds a notice for userId from name (picture a URL or ""); see Notice for the types. */
    private void notice(int userId, String name, String picture, int caseId, int type, String message, String number) {
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.userId = userId;
        n.name = name;
        n.picture = picture;
        n.caseId = caseId;
        n.type = type;
        n.message = message;
        n.number = number;
        n.created = LocalDateTime.now();
        notices.add(n);
    }

    /** Who helped on a case: its comment authors, then its tagged users, each once, known and not the poster. */
    private List<User> helpers(Case c) {
        List<Integer> ids = new ArrayList<>();
        for (Comment m : c.comments) ids.add(m.userId);
        ids.addAll(c.tagged);
        List<User> list = new ArrayList<>();
        for (int id : ids) {
            User u = byId(String.valueOf(id));
            if (u != null && u.id != c.userId && !list.contains(u)) list.add(u);
        }
        return list;
    }

    /** One AmbulanceCallLog reply; a null description repeats the status. */
    private static String callLog(String status, String description) {
        return table(row("StatusDesc", status, "Description", description == null ? status : description));
    }

    /** The comment rows of an NGO, newest first, or {} when there are none. */
    private String ngoComments(Ngo n) {
        List<NgoComment> list = new ArrayList<>(n.comments);
        list.sort(Comparator.comparing((NgoComment c) -> c.created).thenComparingInt(c -> c.id).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (NgoComment c : list) {
            User author = byId(String.valueOf(c.userId));
            rows.add(row("CommentID", c.id, "NGOID", n.id, "UserId", c.userId,
                    "Name", author == null ? "" : author.name, "Comment", c.text,
                    "CreatedOn", CREATED.format(c.created)));
        }
        return rows.isEmpty() ? "{}" : table(rows);
    }

    /** The average rating of an NGO rounded to one decimal (0 when unrated). */
    private static double average(Ngo n) {
        double sum = 0;
        for (double r : n.ratings.values()) sum += r;
        return n.ratings.isEmpty() ? 0 : Math.round(sum / n.ratings.size() * 10) / 10.0;
    }

    /** One GetTaggedFriends / SearchFriend_ForTag row. */
    private JSONObject tagRow(User u, boolean tagged) {
        return row("ID", u.id, "Name", u.name, "ImageUrl", pictureUrl(u), "Location", u.location,
                "UserRole", role(u), "IsTagged", tagged);
    }

    /** How long ago t was: "N mins" under an hour, "N hours" under a day, else "N days" (singular for one). */
    private static String age(LocalDateTime t) {
        long mins = Math.max(0, Duration.between(t, LocalDateTime.now()).toMinutes());
        long n = mins < 60 ? mins : mins < 1440 ? mins / 60 : mins / 1440;
        return n + (mins < 60 ? " min" : mins < 1440 ? " hour" : " day") + (n == 1 ? "" : "s");
    }

    private static Object orNull(String s) {
        return s == null ? JSONObject.NULL : s;
    }

    /** The Login / GetUsersData reply for a known user: success with a token, or deactivated. */
    private String loginOk(User u) {
        if (!u.active) return status("deactivated", "Your account has been deactivated");
        if (u.token == null) u.token = newToken();
        return table(row("Status", "success", "StatusDesc", "Login successful", "token", u.token,
                "Username", u.name, "UserId", String.valueOf(u.id), "ProfilePic", pictureUrl(u),
                "isAdmin", u.admin, "MedalCount", u.medals));
    }

    /** One feed / search row for a case as seen by me from lat, lon. */
    private JSONObject caseRow(Case c, User me, double lat, double lon) {
        User poster = byId(String.valueOf(c.userId));
        if (poster == null) poster = new User();
        return row("LoginStatus", "success", "IsGCMIDRegister", me.gcmId != null ? 1 : 0, "CaseID", c.id,
                "Name", poster.name,
                "FullCasePicturePath", c.picture == null ? JSONObject.NULL : base() + "/pic/case/" + c.id,
                "Description", c.description, "FullProfilePicPath", pictureUrl(poster),
                "CreatedOn", CREATED.format(c.created), "HeaderDate", HEADER.format(c.created),
                "CaseStatus", c.status, "IsAmbulanceCase", c.ambulance, "ResponseCode", c.responseCode,
                "Km", String.format(Locale.ROOT, "%.1f", km(lat, lon, c.lat, c.lon)),
                "CommentsCount", String.valueOf(c.comments.size()), "Tags", String.valueOf(c.tagged.size()),
                "Location", c.location, "landmark", c.landmark, "fulllocation", c.fullLocation,
                "Lat", String.valueOf(c.lat), "Long", String.valueOf(c.lon),
                "UserRole", role(poster), "UserExperience", poster.experience + " years",
                "UserAddress", poster.location, "Amount", c.amount == null ? JSONObject.NULL : c.amount);
    }

    private static String role(User u) {
        return u.admin ? "Admin" : "Volunteer";
    }

    /** Great-circle (haversine) distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String status(String status, String desc) {
        return table(row("Status", status, "StatusDesc", desc));
    }

    /** The .NET DataSet shape {"Table":[rows]}. */
    static String table(List<JSONObject> rows) {
        return "{\"Table\":" + new JSONArray(rows) + "}";
    }

    static String table(JSONObject... rows) {
        return table(Arrays.asList(rows));
    }

    /** A JSON object from key, value, key, value, ... in that order. */
    static JSONObject row(Object... keysAndValues) {
        return put(new JSONObject(), keysAndValues);
    }

    /** Adds key, value, ... to o and returns it. */
    static JSONObject put(JSONObject o, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String arg(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    /** PageSize, or 15 when none is given. */
    private static int pageSize(Map<String, String> p) {
        int size = toInt(arg(p, "PageSize"));
        return size <= 0 ? 15 : size;
    }

    /** Page number page (from 1) of the list in pages of size, or null when there is no such page. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        long from = (long) (page - 1) * size;
        if (page < 1 || from >= all.size()) return null;
        return all.subList((int) from, (int) Math.min(from + size, all.size()));
    }

    private static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number, or 0 when s is empty or not a finite number. */
    private static double toDouble(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] decodePicture(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String pictureUrl(User u) {
        return u.picture == null ? "" : base() + "/pic/user/" + u.id;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** One more than the highest id in the list. */
    private static <T> int nextId(List<T> list, ToIntFunction<T> idOf) {
        int max = 0;
        for (T t : list) max = Math.max(max, idOf.applyAsInt(t));
        return max + 1;
    }

    private User byEmail(String email) {
        String e = email == null ? "" : email.trim();
        for (User u : users) if (!e.isEmpty() && u.email.equalsIgnoreCase(e)) return u;
        return null;
    }

    private User byToken(String token) {
        String t = token == null ? "" : token.trim();
        for (User u : users) if (!t.isEmpty() && t.equals(u.token)) return u;
        return null;
    }

    private User bySocialId(String flag, String socialId) {
        String f = flag.trim(), id = socialId.trim();
        for (User u : users) {
            if (!id.isEmpty() && !u.flag.isEmpty() && u.flag.equalsIgnoreCase(f) && u.socialId.equals(id)) return u;
        }
        return null;
    }

    /** The active user holding this token, or null (unknown token or disabled user). */
    private User session(String token) {
        User u = byToken(token);
        return u != null && u.active ? u : null;
    }

    /** Whether the user's name, email or location holds the lower-case key. */
    private static boolean matches(User u, String key) {
        return (u.name + "\n" + u.email + "\n" + u.location).toLowerCase(Locale.ROOT).contains(key);
    }

    private User byId(String id) {
        return findById(users, u -> u.id, id);
    }

    /** The item of list whose id is the (trimmed) text id, or null. */
    private static <T> T findById(List<T> list, ToIntFunction<T> idOf, String id) {
        String key = id == null ? "" : id.trim();
        for (T t : list) if (String.valueOf(idOf.applyAsInt(t)).equals(key)) return t;
        return null;
    }

    private Case caseById(String id) {
        return findById(cases, c -> c.id, id);
    }

    /** The case with this id unless it is deleted, or null. */
    private Case liveCase(String id) {
        Case c = caseById(id);
        return c == null || c.deleted ? null : c;
    }

    /** The comment with this id on a non-deleted case, or null. */
    private Comment commentById(String id) {
        for (Case c : cases) {
            Comment m = c.deleted ? null : findById(c.comments, x -> x.id, id);
            if (m != null) return m;
        }
        return null;
    }

    private Ngo ngoById(String id) {
        return findById(ngos, n -> n.id, id);
    }

    private Provider providerById(String id) {
        return findById(providers, v -> v.id, id);
    }

    private Ambulance ambulanceById(String id) {
        return findById(ambulances, a -> a.id, id);
    }

    /** The ambulance calls on the case with this (text) id, in the order they were made. */
    private List<Call> callsOf(String caseId) {
        List<Call> list = new ArrayList<>();
        for (Call k : calls) if (String.valueOf(k.caseId).equals(caseId.trim())) list.add(k);
        return list;
    }

    private void seed() throws IOException {
        try (InputStream in = SoapServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
            JSONArray list = seed.optJSONArray("users");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                User u = new User();
                u.id = o.has("UserId") ? o.getInt("UserId") : nextId(users, x -> x.id);
                u.email = o.getString("email");
                u.password = o.has("password") ? o.getString("password") : null;
                u.name = o.optString("name");
                u.mobile = o.optString("mobile");
                u.location = o.optString("location");
                u.experience = o.optInt("experience");
                u.flag = o.optString("flag");
                u.socialId = o.optString("socialId");
                u.admin = o.optBoolean("isAdmin");
                u.active = o.optBoolean("active", true);
                u.medals = o.optInt("MedalCount");
                u.picture = decodePicture(o.optString("picture"));
                JSONArray friends = o.optJSONArray("friends");
                for (int j = 0; friends != null && j < friends.length(); j++) u.friends.add(friends.getInt(j));
                users.add(u);
            }
            list = seed.optJSONArray("cases");
            int commentId = 0;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Case c = new Case();
                c.id = o.getInt("CaseID");
                c.userId = o.getInt("UserId");
                c.description = o.optString("description");
                c.landmark = o.optString("landmark");
                c.location = o.optString("location");
                c.fullLocation = o.optString("fulllocation");
                c.lat = o.optDouble("lat", 0);
                c.lon = o.optDouble("long", 0);
                c.status = o.optString("status", "O");
                c.ambulance = o.optBoolean("ambulance");
                c.created = LocalDateTime.parse(o.getString("created"));
                c.picture = decodePicture(o.optString("picture"));
                c.amount = o.has("amount") ? o.getDouble("amount") : null;
                c.responseCode = o.optInt("responseCode");
                JSONArray comments = o.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    JSONObject m = comments.getJSONObject(j);
                    Comment comment = new Comment();
                    comment.id = ++commentId;
                    comment.userId = m.getInt("UserId");
                    comment.text = m.optString("text");
                    comment.created = LocalDateTime.parse(m.getString("created"));
                    c.comments.add(comment);
                }
                JSONArray tagged = o.optJSONArray("tagged");
                for (int j = 0; tagged != null && j < tagged.length(); j++) c.tagged.add(tagged.getInt(j));
                cases.add(c);
            }
            list = seed.optJSONArray("ngos");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Ngo n = new Ngo();
                n.id = o.getInt("ID");
                n.name = o.optString("name");
                n.address = o.optString("address");
                n.state = o.optString("state");
                n.mobile = o.isNull("mobile") ? null : o.getString("mobile");
                n.phoneTwo = o.isNull("phonetwo") ? null : o.getString("phonetwo");
                n.phoneThree = o.isNull("phonethree") ? null : o.getString("phonethree");
                n.lat = o.optDouble("lat", 0);
                n.lon = o.optDouble("long", 0);
                n.picture = decodePicture(o.optString("picture"));
                JSONObject facilities = o.optJSONObject("facilities");
                for (String f : FACILITIES) n.facilities.put(f, facilities != null && facilities.optBoolean(f));
                JSONObject ratings = o.optJSONObject("ratings");
                for (int j = 0; ratings != null && j < ratings.length(); j++) {
                    String user = ratings.names().getString(j);
                    n.ratings.put(Integer.parseInt(user), ratings.getDouble(user));
                }
                JSONArray comments = o.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    JSONObject m = comments.getJSONObject(j);
                    NgoComment comment = new NgoComment();
                    comment.id = m.getInt("CommentID");
                    comment.userId = m.getInt("UserId");
                    comment.text = m.optString("text");
                    comment.created = LocalDateTime.parse(m.getString("created"));
                    n.comments.add(comment);
                }
                ngos.add(n);
            }
            list = seed.optJSONArray("providers");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Provider v = new Provider();
                v.id = o.getInt("ID");
                v.kind = o.getInt("kind");
                v.name = o.optString("name");
                v.address = o.optString("address");
                v.mobile = o.optString("mobile");
                v.email = o.optString("email");
                v.experience = o.optString("experience");
                v.specialization = o.optString("specialization");
                v.ambulance = o.optBoolean("ambulance");
                v.picture = decodePicture(o.optString("picture"));
                providers.add(v);
            }
            list = seed.optJSONArray("ambulances");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Ambulance a = new Ambulance();
                a.id = o.getInt("AmbulanceID");
                a.scheme = o.getInt("scheme");
                a.operatedBy = o.optString("operatedBy");
                a.driverName = o.optString("driverName");
                a.driverMobile = o.optString("driverMobile");
                a.lat = o.optDouble("lat", 0);
                a.lon = o.optDouble("long", 0);
                ambulances.add(a);
            }
            list = seed.optJSONArray("calls");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Call k = new Call();
                k.caseId = o.getInt("CaseID");
                k.ambulanceId = o.getInt("AmbulanceID");
                k.userId = o.getInt("UserId");
                k.status = o.optString("status", "BOOKED");
                calls.add(k);
            }
            for (Call k : calls) {
                Ambulance a = ambulanceById(String.valueOf(k.ambulanceId));
                Case c = caseById(String.valueOf(k.caseId));
                if (!k.status.equals("ACCEPTED") || a == null || c == null) continue;
                String message = a.driverName + " of " + a.operatedBy + " accepted the call for case " + k.caseId;
                notice(c.userId, a.driverName, "", c.id, 2, message, a.driverMobile);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        }
    }

    // ---- HTTP and SOAP ----

    private String base() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                try {
                    workers.execute(() -> serve(s));
                } catch (RuntimeException e) {
                    s.close(); // stopped meanwhile: the client must not wait for an answer
                }
            } catch (IOException e) {
                // closed by stop(), or a failed accept: go on until the socket is closed
            }
        }
    }

    private void serve(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            s.setSoTimeout(30000);
            String[] request = readLine(in).split(" ");
            int length = 0;
            // Only Content-Length sets the body length; a chunked request body, which HTTP/1.1
            // allows, is not read, so such a request reaches soap() with an empty body and gets
            // the malformed-request fault.
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(h.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String path = request.length < 2 ? "" : request[1].replaceFirst("[?#].*", "").replaceFirst("^/+", "/");
            Reply r = route(request[0], path, body);
            // Each connection carries one request: the reply says Connection: close and the socket
            // closes after it, with none of the persistent connections HTTP/1.1 uses by default.
            out.write(("HTTP/1.1 " + r.status + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(r.body);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage; nothing to answer
        }
    }

    private Reply route(String method, String path, byte[] body) {
        if (method.equals("POST") && path.equals("/wsService.asmx")) return soap(body);
        // An ASMX service answers a GET with its help page, or its service description for ?WSDL;
        // here the query is already stripped, so any GET but a picture path gets 404.
        if (method.equals("GET")) {
            byte[] picture = picture(path);
            if (picture != null) return new Reply("200 OK", "image/png", picture);
        }
        return new Reply("404 Not Found", "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
    }

    /** The picture at /pic/user/ID, /pic/case/ID, /pic/comment/ID, /pic/ngo/ID or /pic/provider/ID, or null. */
    private synchronized byte[] picture(String path) {
        if (path.startsWith("/pic/user/")) {
            User u = byId(path.substring("/pic/user/".length()));
            return u == null ? null : u.picture;
        }
        if (path.startsWith("/pic/case/")) {
            Case c = caseById(path.substring("/pic/case/".length()));
            return c == null ? null : c.picture;
        }
        if (path.startsWith("/pic/comment/")) {
            Comment m = commentById(path.substring("/pic/comment/".length()));
            return m == null ? null : m.picture;
        }
        if (path.startsWith("/pic/ngo/")) {
            Ngo n = ngoById(path.substring("/pic/ngo/".length()));
            return n == null ? null : n.picture;
        }
        if (path.startsWith("/pic/provider/")) {
            Provider v = providerById(path.substring("/pic/provider/".length()));
            return v == null ? null : v.picture;
        }
        return null;
    }

    private Reply soap(byte[] body) {
        String op;
        Map<String, String> params = new HashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element envelope = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
            // Dispatch goes by the Body element's local name; the SOAPAction header, by which an
            // ASMX service routes by default, is never read.
            Element operation = firstElement(firstElement(envelope, "Body"), null);
            op = operation.getLocalName();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                boolean nil = "true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null"));
                params.put(e.getLocalName(), nil ? null : e.getTextContent());
            }
        } catch (Exception e) {
            return fault("malformed SOAP request");
        }
        String result;
        synchronized (this) {
            result = dispatch(op, params);
        }
        if (result == null) return fault("error: unknown operation " + op);
        return xml("200 OK", "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + escape(result)
                + "</" + op + "Result></" + op + "Response>");
    }

    private static Reply fault(String message) {
        return xml("500 Internal Server Error", "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>");
    }

    private static Reply xml(String status, String bodyContent) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + bodyContent + "</soap:Body></soap:Envelope>";
        return new Reply(status, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') line.write(c);
        return line.toString(ISO_8859_1);
    }
}
