/*
 * Stand-in for the CyneLor web service (the real service can't be had here). Plain JDK: it answers
 * the app's requests, a UTF-8 query "action=...&k=v..." POSTed as the body with an optional Basic
 * authorization "memberId:credential" (typed text, such as names, e-mails, messages and notes,
 * comes URL-encoded), by doing the work on its own in-memory state: members,
 * enrolments, values, teams, leaderboards, messages, posts and tracker tokens. Groups, challenges
 * (summaries), their activities, multiple choices and enrolment codes, the first members, teams
 * and values come from a seed file.
 *
 *   java stubs/server/CyneLorServer.java [port] [seed file]     (defaults: 8080, stubs/server/seed.txt)
 *
 * Seed file: sections "[groups]", "[summaries]", "[activities]", "[choices]", "[codes]", "[members]",
 * "[teams]" and "[values]"; in each, the first line names the columns and each further line is a
 * row, fields split on "|"; "#" starts a comment line. Dates may be written "today", "today-N" or
 * "today+N". A challenge row's tag is taken from the activity, else its summary, else its group.
 * The stand-in sends no e-mail: a reset code is printed on the console and kept in its outbox.
 */
package com.CyneLor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each POST goes through handle, which decodes the Basic header, splits the body with params and
 * calls answer under the server's lock, so requests read and change the shared maps one at a time.
 * answer checks credentials for the AUTHORISED actions, then dispatches on the action to a method
 * or a short inline case, which reads the seed rows and the in-memory maps and replies as XML from
 * xml(), as JSON (leaderboardData) or as pipe- or comma-separated text. Stored state is keyed by
 * strings that join ids with "|": values by member, activity and day, memberTeams by member and
 * summary. Challenge settings are not copied anywhere; tag() looks them up through the activity,
 * summary and group rows on each call.
 */
public class CyneLorServer {
    /**
     * Parameter names that params recognises. A piece of the body whose text before "=" is not one
     * of these is glued onto the value before it, so a new request parameter must be added here or
     * its value silently joins the preceding one.
     */
    static final Set<String> KEYS = new HashSet<>(Arrays.asList("action", "id", "name", "pwd", "email", "firstname", "lastname", "eu",
            "date", "code", "type", "challenge", "value", "choice", "external", "notes", "activity", "team", "group", "showteam", "showall",
            "anon", "asc", "round", "sumteamdata", "summary", "limit", "showsingle", "target", "last", "reply", "post"));
    /**
     * Actions that need a Basic "memberId:credential" header; answer rejects them unless it
     * matches and then acts for the signed member. Every other action takes the member, if any,
     * from the id parameter alone.
     */
    static final Set<String> AUTHORISED = new HashSet<>(Arrays.asList("getToken", "setToken", "deleteToken", "setChallenge",
            "getValuesForDate", "setHigherValueForDateType", "getActivityData", "setTeam", "setNewTeam", "getLeaderboardChallenge",
            "getLeaderboardData", "getPosts", "setPost", "deletePost"));
    /**
     * Columns of each getChallengesMobile row, written in this order; each value comes from tag(),
     * so a tag that no activity, summary or group row has is sent empty.
     */
    static final String[] CHALLENGE_TAGS = {"ChallengeID", "ChallengeName", "FieldName", "FieldType", "StartDate", "EndDate", "StartDisplay",
            "EndDisplay", "UserEntry", "UpperLimit", "LowerLimit", "DataFrequency", "DataSource", "DeviceType", "SummaryID", "SummaryName",
            "IsLeaderboard", "IsNote", "ExtraDays", "ShowAll", "Description", "SummaryDesc", "GroupId", "AllowPosts", "Tier", "IsLogo",
            "IsMessaging", "MobileColor", "IsMobileLogo", "SelfSelect", "TeamMax", "HideTeams", "IsMap", "MainLeaderboard", "IsLocked",
            "IsAnonymous", "IsAscending", "IsRounding", "SumTeamData"};
    /**
     * Date-time text of replies and of relative seed dates, with no zone and whole seconds.
     */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * credential is the secret the Basic header must carry and is replaced on each password
     * change; resetCode stays null until a reset is asked for; tokens is a sorted set, so getToken
     * lists each once in text order.
     */
    static class Member {
        int id;
        String email, password, credential, first, last, resetCode;
        String isPicture = "0", isTOS = "0";
        final Set<String> tokens = new TreeSet<>();
    }

    /**
     * A team of one summary; captain is a member id and code is the invite code that enrol matches
     * without regard to case.
     */
    static class Team {
        int id;
        String summary, name, code;
        int captain;
    }

    /**
     * What a member holds for one activity on one day; type is the request's type, "0" for the
     * member's own entry.
     */
    static class Value {
        double value;
        String choice, type, external, notes;
    }

    /**
     * A private message; messageRows shows a from id that names no member as sent by
     * "Administrators".
     */
    static class Message {
        int id, from, to, type, group;
        String text;
        LocalDateTime time;
    }

    /**
     * A forum post on a summary; reply is 0 for a top-level post, else the id of the post it
     * answers.
     */
    static class Post {
        int id, member, reply;
        String summary, text;
        LocalDateTime time;
    }

    /**
     * Seed rows by section name without brackets, in file order, each mapping column to field with
     * relative dates already turned into ISO text.
     */
    final Map<String, List<Map<String, String>>> seed = new HashMap<>();
    /**
     * Insertion order is id order, so signIn and byEmail meet the lowest id first when e-mails
     * repeat.
     */
    final Map<Integer, Member> members = new LinkedHashMap<>();
    /**
     * Member id -> summary ids in enrolment order; a member who registered but never enrolled has
     * no entry, so readers use getOrDefault or computeIfAbsent.
     */
    final Map<Integer, Set<String>> enrolments = new HashMap<>();
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<String, Integer> memberTeams = new HashMap<>();      // member|summary -> team
    final Map<String, Value> values = new HashMap<>();             // member|activity|yyyy-MM-dd -> value
    /**
     * In sending order; messageRows walks it backwards to list the newest first.
     */
    final List<Message> messages = new ArrayList<>();
    /**
     * In creation order, which addThread keeps for posts that share a parent.
     */
    final List<Post> posts = new ArrayList<>();
    /** The e-mails the service would have sent: address -> text. */
    public final Map<String, String> outbox = new HashMap<>();
    /**
     * Source of credentials, reset codes and team codes.
     */
    final SecureRandom random = new SecureRandom();
    /**
     * Next ids to hand out; they start at 1 and only grow, which leaves 0 free to mean none, as in
     * a top-level post's reply or getTeamId with no team.
     */
    int nextMember = 1, nextTeam = 1, nextMessage = 1, nextPost = 1;
    /**
     * Set by start; port() and stop() need it, so a server built with the constructor alone can't
     * answer them.
     */
    HttpServer http;

    /**
     * Reads the seed in one pass: a "[name]" line opens a section, the next line gives its columns
     * and each later line is a row. Members, teams and values are then built in that order,
     * because teams and values find their members by e-mail.
     */
    public CyneLorServer(List<String> seedLines) {
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : seedLines) {
            // Blank and "#" lines are skipped anywhere, even between a section header and its
            // column line.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            if (line.trim().startsWith("[")) {
                // A header seen twice adds to the same list, but the section then expects a new
                // column line.
                rows = seed.computeIfAbsent(line.trim().replaceAll("[\\[\\]]", ""), k -> new ArrayList<>());
                columns = null;
            } else if (columns == null) {
                // The limit -1 keeps empty trailing fields, so columns and fields line up.
                columns = line.split("\\|", -1);
            } else {
                String[] fields = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                // A row shorter than the columns gets "" for the rest and extra fields are
                // dropped; each field goes through relativeDate, so "today-1" becomes the previous
                // UTC day at midnight in ISO form.
                for (int i = 0; i < columns.length; i++) row.put(columns[i].trim(), i < fields.length ? relativeDate(fields[i].trim()) : "");
                rows.add(row);
            }
        }
        // Seed members take ids 1, 2, … in file order and get new credentials on each run; only a
        // TOS field of exactly "1" sets the flag signIn reports.
        for (Map<String, String> r : rows("members")) {
            Member m = new Member();
            m.id = nextMember++;
            m.email = r.get("Email");
            m.password = r.get("Password");
            m.first = r.get("FirstName");
            m.last = r.get("LastName");
            m.isTOS = "1".equals(r.get("TOS")) ? "1" : "0";
            m.credential = credential();
            members.put(m.id, m);
            // Summaries is a comma-separated list of summary ids, kept in order without repeats.
            enrolments.put(m.id, new LinkedHashSet<>(Arrays.asList(r.get("Summaries").split(","))));
        }
        for (Map<String, String> r : rows("teams")) {
            // newTeam gives the team the next id, a generated code and the captain as its first
            // member.
            newTeam(byEmail(r.get("Captain")), r.get("SummaryID"), r.get("TeamName"));
            // nextTeam - 1 is the id newTeam just used; the seed's Code then replaces the
            // generated one.
            teams.get(nextTeam - 1).code = r.get("Code");
        }
        for (Map<String, String> r : rows("values")) {
            Value v = new Value();
            v.value = Double.parseDouble(r.get("Value"));
            v.choice = "0";
            v.type = "0";
            v.external = v.notes = "";
            // The first ten characters are the yyyy-MM-dd part, whether Date was a plain date or a
            // relative one that relativeDate turned into a date-time; seeded values count as the
            // member's own entries.
            values.put(byEmail(r.get("Member")).id + "|" + r.get("ChallengeID") + "|" + r.get("Date").substring(0, 10), v);
        }
    }

    /**
     * The first member in id order with exactly this e-mail; with none, get() throws
     * NoSuchElementException, so seed teams and values must name seeded members.
     */
    Member byEmail(String email) {
        return members.values().stream().filter(m -> m.email.equals(email)).findFirst().get();
    }

    /**
     * Only a field that is wholly "today" with an optional signed day count is changed, using the
     * current UTC date at midnight: "today+3" gives three days ahead at 00:00:00, while "today 3"
     * or "Today" stay as they are.
     */
    static String relativeDate(String field) {
        Matcher m = Pattern.compile("today([+-]\\d+)?").matcher(field);
        if (!m.matches()) return field;
        return LocalDate.now(ZoneOffset.UTC).plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))).atStartOfDay().format(ISO);
    }

    /**
     * Binds to the loopback address only; port 0 lets the system pick one, which port() then
     * reports. The single context "/" sends every path to handle.
     */
    public static CyneLorServer start(int port, String seedFile) throws IOException {
        CyneLorServer server = new CyneLorServer(Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** The invite code of a team, as its captain would share it. */
    public String teamCode(int team) {
        // An unknown team id throws NullPointerException here, where the getCode action answers ""
        // instead.
        return teams.get(team).code;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * main returns once the server listens; requests are then served on the HttpServer's own
     * thread.
     */
    public static void main(String[] args) throws IOException {
        CyneLorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/server/seed.txt");
        System.out.println("CyneLor server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * Every request gets status 200: an unknown or rejected action, or any RuntimeException while
     * parsing or answering, gives an empty body, sent with length -1, which HttpServer takes as no
     * body at all.
     */
    void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Only a Basic header is decoded to "memberId:credential"; any other is passed on raw,
            // and bad Base64 throws and ends in an empty reply.
            if (auth != null && auth.startsWith("Basic "))
                auth = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            // All state is plain collections, so answers run one at a time under the server's
            // lock.
            synchronized (this) {
                reply = answer(params(query), auth);
            }
        } catch (RuntimeException e) {
            reply = "";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Fields that carry typed text, URL-encoded by the app. */
    static final Set<String> ENCODED = new HashSet<>(Arrays.asList("email", "name", "firstname", "lastname", "value", "notes"));

    /**
     * Splits on "&"; a piece that does not start with a known key belongs to the value before it.
     * The typed-text fields are then URL-decoded.
     */
    static Map<String, String> params(String query) {
        // Example: "action=setPost&value=a&b&challenge=5" gives action "setPost", value "a&b" and
        // challenge "5", because the piece "b" names no key. A piece before any key is dropped and
        // a repeated key keeps its last value.
        Map<String, String> p = new LinkedHashMap<>();
        String key = null;
        for (String piece : query.split("&", -1)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && KEYS.contains(piece.substring(0, eq))) {
                key = piece.substring(0, eq);
                p.put(key, piece.substring(eq + 1));
            } else if (key != null) {
                p.put(key, p.get(key) + "&" + piece);
            }
        }
        // Decoding comes after the pieces are joined, so a "%26" inside typed text stays part of
        // its value; pwd and code are left for password(). A malformed "%" sequence throws
        // IllegalArgumentException and the request gets an empty reply.
        for (String field : ENCODED) p.computeIfPresent(field, (k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8));
        return p;
    }

    /** A password field as the app sends it: URL-encoded, with "&" and "=" marked. */
    static String password(String field) {
        // A null field counts as empty. Decoding runs first, then the markers: "a||cr||cr||b"
        // becomes "a&b" and "x||rc||rc||y" becomes "x=y".
        return URLDecoder.decode(field == null ? "" : field, StandardCharsets.UTF_8).replace("||cr||cr||", "&").replace("||rc||rc||", "=");
    }

    static LocalDate date(String text) {
        // Fields are month, day and year in that order, split on "-", "/" or a space; anything
        // after the year, such as a time, is ignored. Too few fields or a non-number throws.
        String[] f = text.trim().split("[-/ ]");
        return LocalDate.of(Integer.parseInt(f[2]), Integer.parseInt(f[0]), Integer.parseInt(f[1]));
    }

    static LocalDateTime dateTime(String text) {
        String[] f = text.trim().split(" ");
        // The time must follow a space as "h:m:s"; without one the time is midnight, and only the
        // first two space-separated parts are read.
        String[] t = f.length > 1 ? f[1].split(":") : new String[]{"0", "0", "0"};
        return date(f[0]).atTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]));
    }

    /**
     * Each row becomes a <Table> element inside <NewDataSet>, with one child per key in the row's
     * order; an empty list gives "<NewDataSet></NewDataSet>". Only values are escaped, so keys
     * must be valid tag names.
     */
    static String xml(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("<NewDataSet>");
        for (Map<String, String> row : rows) {
            b.append("<Table>");
            row.forEach((k, v) -> b.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
            b.append("</Table>");
        }
        return b.append("</NewDataSet>").toString();
    }

    static String escape(String s) {
        // "&" is replaced first, so the "&" of each "&lt;" and "&gt;" added next is not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Takes alternating keys and values and keeps their order, which sets the element order in
     * xml().
     */
    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String number(double d) {
        // Whole numbers lose the ".0": 5.0 gives "5", while 2.5 stays "2.5".
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    /**
     * 32 hex digits, so 128 random bits; reset codes and team codes use prefixes of one.
     */
    String credential() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append("0123456789abcdef".charAt(random.nextInt(16)));
        return b.toString();
    }

    List<Map<String, String>> rows(String section) {
        // A missing section reads as an empty list, so lookups on it find nothing.
        return seed.getOrDefault(section, Collections.emptyList());
    }

    /**
     * The first row of the section whose column equals value, or null; a null value matches
     * nothing.
     */
    Map<String, String> find(String section, String column, String value) {
        for (Map<String, String> r : rows(section)) if (value != null && value.equals(r.get(column))) return r;
        return null;
    }

    /**
     * Activity rows of one summary in seed order; summaryTag reads settings from the first of
     * them.
     */
    List<Map<String, String>> activities(String summaryId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> a : rows("activities")) if (a.get("SummaryID").equals(summaryId)) list.add(a);
        return list;
    }

    /** A challenge tag of an activity: its own, else its summary's, else its group's. */
    String tag(Map<String, String> activity, String tag) {
        Map<String, String> summary = find("summaries", "SummaryID", activity.get("SummaryID"));
        Map<String, String> group = summary == null ? null : find("groups", "GroupId", summary.get("GroupId"));
        for (Map<String, String> m : Arrays.asList(activity, summary, group))
            if (m != null && m.containsKey(tag)) return m.get(tag);
        return "";
    }

    /**
     * A summary's settings are those of its first activity; a summary with no activities gives ""
     * for every tag, even ones its own row sets.
     */
    String summaryTag(String summaryId, String tag) {
        List<Map<String, String>> acts = activities(summaryId);
        return acts.isEmpty() ? "" : tag(acts.get(0), tag);
    }

    /**
     * null for a blank, non-numeric or unknown id.
     */
    Member member(String id) {
        try {
            return members.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    String name(Member m) {
        return m.first + " " + m.last;
    }

    /**
     * For an AUTHORISED action the header must name an existing member with a matching credential,
     * and an id parameter that names a member must name that same one; otherwise the reply is "0"
     * for the two actions answered with numbers, a sign-in message for setChallenge and "" for the
     * rest. After the check, me is the signed member.
     */
    String answer(Map<String, String> p, String auth) {
        String action = p.getOrDefault("action", "");
        Member me = member(p.getOrDefault("id", ""));
        if (AUTHORISED.contains(action)) {
            Member signed = auth == null || !auth.contains(":") ? null : member(auth.substring(0, auth.indexOf(':')));
            if (signed == null || !auth.substring(auth.indexOf(':') + 1).equals(signed.credential) || (me != null && me != signed))
                return action.equals("setHigherValueForDateType") || action.equals("deletePost") ? "0"
                        : action.equals("setChallenge") ? "Your sign-in has expired. Please sign out and sign in again." : "";
            me = signed;
        }
        // A final copy of me for the lambdas of the message cases, since me may be reassigned
        // above.
        final Member viewer = me;
        switch (action) {
            // name carries the e-mail address.
            case "getMemberTOS": return signIn(p.get("name"), password(p.get("pwd")));
            case "setMember": return register(p);
            case "setReset": return reset(p.get("email"));
            case "setPWD": return changePassword(me, password(p.get("code")), password(p.get("pwd")));
            case "getToken": return String.join(",", me.tokens);
            case "setToken": me.tokens.add(p.get("type")); return "1";
            case "deleteToken": me.tokens.remove(p.get("type")); return "1";
            case "getChallengesMobile": return challenges(me);
            case "getDescription": {
                // Here the id parameter is a summary id; DescriptionHtml is preferred, then
                // SummaryDesc.
                Map<String, String> s = find("summaries", "SummaryID", p.get("id"));
                return s == null ? "" : s.getOrDefault("DescriptionHtml", s.getOrDefault("SummaryDesc", ""));
            }
            case "setChallenge": return enrol(me, p.getOrDefault("code", "").trim());
            case "getValuesForDate": return valuesForDate(me, p.get("challenge"), date(p.get("date")));
            case "setHigherValueForDateType": return saveValue(me, p);
            case "getMultipleChoices": {
                List<Map<String, String>> list = new ArrayList<>();
                // challenge is an activity id here; its choices come in seed order.
                for (Map<String, String> c : rows("choices"))
                    if (c.get("ChallengeID").equals(p.get("challenge")))
                        list.add(row("ChoiceID", c.get("ChoiceID"), "Name", c.get("Name"), "Value", c.get("Value"), "Tier", c.get("Tier")));
                return xml(list);
            }
            case "getActivityData": return activityData(me, p.get("activity"));
            // 0 when no member is given or the member has no team in that summary.
            case "getTeamId": return me == null ? "0" : String.valueOf(memberTeams.getOrDefault(me.id + "|" + p.get("challenge"), 0));
            case "getAvailTeams": return availableTeams(p.get("challenge"));
            // An unknown team id gives a null team, which joinTeam answers with ""; a non-numeric
            // one throws and the reply is empty.
            case "setTeam": return joinTeam(me, p.get("challenge"), teams.get(Integer.parseInt(p.get("team"))));
            case "setNewTeam": return newTeam(me, p.get("challenge"), p.get("name").trim());
            case "getTeam": return team(teams.get(Integer.parseInt(p.get("team").trim())));
            case "getCode": {
                Team t = teams.get(Integer.parseInt(p.get("team").trim()));
                return t == null ? "" : t.code;
            }
            case "getLeaderboardChallenge": return leaderboard(me, p);
            case "getLeaderboardData": return leaderboardData(me, p);
            case "getMembers": return groupMembers(p.get("group"));
            // Messages sent to the member; getMessage below keeps both directions of one
            // conversation.
            case "getMessages": return messageRows(me, m -> m.to == viewer.id);
            case "getMessage": {
                int target = Integer.parseInt(p.get("target"));
                return messageRows(me, m -> (m.to == viewer.id && m.from == target) || (m.from == viewer.id && m.to == target));
            }
            case "setMessage": return sendMessage(me, p);
            // date bounds the messages counted and last bounds the posts.
            case "getNewNotices": return notices(me, dateTime(p.get("date")), dateTime(p.get("last")));
            case "getPosts": return posts(p.get("challenge"));
            case "setPost": return addPost(me, p);
            case "deletePost": return deletePost(me, Integer.parseInt(p.get("post")));
            // Unknown actions get an empty reply.
            default: return "";
        }
    }

    /**
     * On a password match the reply is "id|credential|first|last|picture|tos", e.g.
     * "3|<credential>|A| |0|1" for a member with no last name, since blank names are sent as one
     * space. The TOS flag is reported once and then cleared. The reset code instead gives the
     * negated id and "x" as credential, which no AUTHORISED check accepts; no match gives
     * "0|x|x|x|0|0".
     */
    String signIn(String email, String pwd) {
        for (Member m : members.values()) {
            if (!m.email.equals(email)) continue;
            String first = m.first.trim().isEmpty() ? " " : m.first, last = m.last.trim().isEmpty() ? " " : m.last;
            if (m.password.equals(pwd)) {
                String tos = m.isTOS;
                m.isTOS = "0";
                return m.id + "|" + m.credential + "|" + first + "|" + last + "|" + m.isPicture + "|" + tos;
            }
            if (pwd.equals(m.resetCode)) return -m.id + "|x|" + first + "|" + last + "|" + m.isPicture + "|0";
        }
        return "0|x|x|x|0|0";
    }

    /**
     * E-mails are compared exactly, case included; a taken one gives "-1". A new member has no
     * enrolments and a TOS flag of "0"; the reply is "id|credential".
     */
    String register(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        for (Member m : members.values()) if (m.email.equals(email)) return "-1";
        Member m = new Member();
        m.id = nextMember++;
        m.email = email;
        m.password = password(p.get("pwd"));
        m.first = p.getOrDefault("firstname", "");
        m.last = p.getOrDefault("lastname", "");
        m.credential = credential();
        members.put(m.id, m);
        return m.id + "|" + m.credential;
    }

    /**
     * The code is 8 upper-case hex digits; a new request replaces the old code in the member and
     * in the outbox. An unknown address gives "0".
     */
    String reset(String email) {
        for (Member m : members.values()) {
            if (!m.email.equals(email)) continue;
            m.resetCode = credential().substring(0, 8).toUpperCase();
            outbox.put(email, m.resetCode);
            System.out.println("CyneLor stand-in: reset code for " + email + ": " + m.resetCode);
            return "1";
        }
        return "0";
    }

    /**
     * code may be the current password or the reset code. Success clears the reset code, so it
     * works once, and issues a new credential, which the reply carries; the old one no longer
     * passes the AUTHORISED check.
     */
    String changePassword(Member m, String code, String pwd) {
        if (m == null || !(code.equals(m.password) || code.equals(m.resetCode))) return "0";
        m.password = pwd;
        m.resetCode = null;
        m.credential = credential();
        return m.credential;
    }

    /**
     * One row per activity of each enrolled summary, summaries in enrolment order; no member gives
     * an empty data set.
     */
    String challenges(Member m) {
        List<Map<String, String>> list = new ArrayList<>();
        if (m != null)
            for (String summary : enrolments.getOrDefault(m.id, Collections.emptySet()))
                for (Map<String, String> a : activities(summary)) {
                    Map<String, String> r = new LinkedHashMap<>();
                    for (String tag : CHALLENGE_TAGS) r.put(tag, tag(a, tag));
                    list.add(r);
                }
        return xml(list);
    }

    /**
     * code is matched exactly against the codes section and, ignoring case, against team codes,
     * the last matching team winning. A team code enrols the member in the team's summary and
     * joins the team even when already enrolled, answering "0". A plain code enrols once, then
     * answers "0" when SelfSelect is "-1" or the member already has a team there, else the summary
     * id.
     */
    String enrol(Member m, String code) {
        Map<String, String> c = find("codes", "Code", code);
        Team team = null;
        for (Team t : teams.values()) if (t.code.equalsIgnoreCase(code)) team = t;
        // When a code is both, the codes section decides the summary, and joinTeam then refuses a
        // team of another summary.
        String summary = c != null ? c.get("SummaryID") : team != null ? team.summary : null;
        if (summary == null) return "Invalid challenge code.";
        Set<String> mine = enrolments.computeIfAbsent(m.id, k -> new LinkedHashSet<>());
        if (mine.contains(summary) && team == null) return "You are already enrolled in this challenge.";
        mine.add(summary);
        if (team != null) {
            joinTeam(m, summary, team);
            return "0";
        }
        return summaryTag(summary, "SelfSelect").equals("-1") || memberTeams.containsKey(m.id + "|" + summary) ? "0" : summary;
    }

    /**
     * Keys use LocalDate's yyyy-MM-dd text, as saveValue stores them; activities without a value
     * that day are left out.
     */
    String valuesForDate(Member m, String summary, LocalDate day) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> a : activities(summary)) {
            Value v = values.get(m.id + "|" + a.get("ChallengeID") + "|" + day);
            if (v != null)
                list.add(row("a", a.get("ChallengeID"), "val", number(v.value), "c", v.choice, "e", v.external, "n", v.notes));
        }
        return xml(list);
    }

    /** Health sync (type 11, 12) keeps the higher value of the day; a member's own entry (type 0) is stored as entered. */
    String saveValue(Member m, Map<String, String> p) {
        Map<String, String> activity = find("activities", "ChallengeID", p.get("challenge"));
        if (activity == null || !enrolments.getOrDefault(m.id, Collections.emptySet()).contains(activity.get("SummaryID"))) return "0";
        double amount;
        LocalDate day;
        try {
            amount = Double.parseDouble(p.get("value"));
            day = date(p.get("date"));
        } catch (RuntimeException e) {
            return "0";
        }
        String key = m.id + "|" + p.get("challenge") + "|" + day;
        Value v = values.get(key);
        String type = p.getOrDefault("type", "0");
        if (v != null && !type.equals("0") && v.value >= amount) return "1";
        v = new Value();
        v.value = amount;
        v.choice = p.getOrDefault("choice", "0");
        v.type = type;
        v.external = p.getOrDefault("external", "");
        // Notes were already URL-decoded in params; a remaining "&amp;" is turned back into "&".
        v.notes = p.getOrDefault("notes", "").replace("&amp;", "&");
        values.put(key, v);
        return "1";
    }

    /** The period a day belongs to: the day, its week's Monday (weekly) or its month's first (monthly). */
    static LocalDate period(LocalDate day, String frequency) {
        // Weeks run Sunday to Saturday and are named by their Monday, as the app's history reads them.
        return frequency.equals("1") ? day.plusDays(1).with(DayOfWeek.MONDAY) : frequency.equals("2") ? day.withDayOfMonth(1) : day;
    }

    /**
     * Sums the member's values of one activity by period, oldest first through the TreeMap.
     * Example with DataFrequency "1": 3 on a Sunday and 4 on the Saturday after both map to the
     * Monday between, giving one row with Val 7. An unknown activity gives an empty data set.
     */
    String activityData(Member m, String activityId) {
        Map<String, String> activity = find("activities", "ChallengeID", activityId);
        if (activity == null) return xml(Collections.emptyList());
        String frequency = tag(activity, "DataFrequency");
        TreeMap<LocalDate, Double> sums = new TreeMap<>();
        // The trailing "|" keeps member 1 from matching member 11's keys and activity 5 from
        // matching activity 50's.
        String prefix = m.id + "|" + activityId + "|";
        values.forEach((k, v) -> {
            if (k.startsWith(prefix)) sums.merge(period(LocalDate.parse(k.substring(prefix.length())), frequency), v.value, Double::sum);
        });
        List<Map<String, String>> list = new ArrayList<>();
        sums.forEach((d, v) -> list.add(row("EvalDate", d.atStartOfDay().format(ISO), "Val", number(v))));
        return xml(list);
    }

    /**
     * Member ids whose member|summary entry points at this team, ascending.
     */
    List<Integer> teamMembers(Team t) {
        List<Integer> list = new ArrayList<>();
        memberTeams.forEach((k, v) -> {
            if (v == t.id) list.add(Integer.parseInt(k.substring(0, k.indexOf('|'))));
        });
        Collections.sort(list);
        return list;
    }

    /**
     * TeamMax comes from the summary's first activity; blank means no limit, else a team is listed
     * only while below it, so with TeamMax 4 a four-member team is left out. A non-numeric TeamMax
     * throws.
     */
    String availableTeams(String summary) {
        String max = summaryTag(summary, "TeamMax");
        List<Map<String, String>> list = new ArrayList<>();
        for (Team t : teams.values())
            if (t.summary.equals(summary) && (max.isEmpty() || teamMembers(t).size() < Integer.parseInt(max)))
                list.add(row("TeamID", String.valueOf(t.id), "TeamName", t.name));
        return xml(list);
    }

    /**
     * A member has one team per summary, as the key is member|summary, so joining another replaces
     * the old one; neither enrolment nor TeamMax is looked at here.
     */
    String joinTeam(Member m, String summary, Team t) {
        if (t == null || !t.summary.equals(summary)) return "";
        memberTeams.put(m.id + "|" + summary, t.id);
        return String.valueOf(t.id);
    }

    /**
     * An empty name makes no team and uses no id. The code is "T", the id and five upper-case hex
     * digits, so team 3 gets "T3" and five more characters; the captain joins at once and the
     * reply is the team id.
     */
    String newTeam(Member m, String summary, String name) {
        if (name.isEmpty()) return "";
        Team t = new Team();
        t.id = nextTeam++;
        t.summary = summary;
        t.name = name;
        t.captain = m.id;
        t.code = "T" + t.id + credential().substring(0, 5).toUpperCase();
        teams.put(t.id, t);
        return joinTeam(m, summary, t);
    }

    /**
     * One row per member, ascending, each repeating the captain id and team name; an unknown team
     * gives an empty data set.
     */
    String team(Team t) {
        List<Map<String, String>> list = new ArrayList<>();
        if (t != null)
            for (int id : teamMembers(t)) {
                Member m = members.get(id);
                list.add(row("MemberID", String.valueOf(id), "LastName", m.last, "FirstName", m.first, "CaptainID", String.valueOf(t.captain), "TeamName", t.name));
            }
        return xml(list);
    }

    /** Points of each member enrolled in the summary: the sum of their values of the given activities, on one day or all. */
    Map<Integer, Double> points(String summary, List<String> activityIds, LocalDate day) {
        Map<Integer, Double> points = new LinkedHashMap<>();
        // Every enrolled member starts at 0, so members with no values still appear on the board.
        for (Map.Entry<Integer, Set<String>> e : enrolments.entrySet())
            if (e.getValue().contains(summary)) points.put(e.getKey(), 0.0);
        values.forEach((k, v) -> {
            // Splits a key such as "4|7|<day>" into member, activity and yyyy-MM-dd day; a null
            // day counts every day.
            String[] f = k.split("\\|");
            int id = Integer.parseInt(f[0]);
            if (points.containsKey(id) && activityIds.contains(f[1]) && (day == null || day.toString().equals(f[2])))
                points.merge(id, v.value, Double::sum);
        });
        return points;
    }

    /** Team points: the sum of the members' points, or their average unless sumteamdata is 1. */
    Map<Integer, Double> teamPoints(String summary, Map<Integer, Double> points, boolean sum) {
        Map<Integer, Double> result = new LinkedHashMap<>();
        for (Team t : teams.values()) {
            if (!t.summary.equals(summary)) continue;
            List<Integer> ids = teamMembers(t);
            double total = 0;
            for (int id : ids) total += points.getOrDefault(id, 0.0);
            // Members without points count 0 yet still divide: 10 and 20 average 15 or sum to 30,
            // and an empty team scores 0 rather than dividing by zero.
            result.put(t.id, sum || ids.isEmpty() ? total : total / ids.size());
        }
        return result;
    }

    /**
     * Only activities whose IsLeaderboard tag is "1"; an activity of null or "0" selects all of
     * them, else just that one.
     */
    List<String> leaderboardActivities(String summary, String activity) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> a : activities(summary))
            if ("1".equals(tag(a, "IsLeaderboard")) && (activity == null || activity.equals("0") || activity.equals(a.get("ChallengeID"))))
                ids.add(a.get("ChallengeID"));
        return ids;
    }

    static List<Map.Entry<Integer, Double>> ranked(Map<Integer, Double> points, boolean ascending) {
        List<Map.Entry<Integer, Double>> list = new ArrayList<>(points.entrySet());
        // Descending unless ascending; List.sort is stable, so ties keep the map's order.
        list.sort((a, b) -> ascending ? Double.compare(a.getValue(), b.getValue()) : Double.compare(b.getValue(), a.getValue()));
        return list;
    }

    /**
     * date is optional and picks one day, else all days count. A team board needs showteam "true"
     * in any case and a team other than "-1". On a member board with anon "1" others appear as
     * "Member <id>" while the viewer keeps their own name. Points round to whole numbers with
     * round "1", else to two places: 7.256 gives 7.26.
     */
    String leaderboard(Member me, Map<String, String> p) {
        String summary = p.get("challenge");
        LocalDate day = p.containsKey("date") ? date(p.get("date")) : null;
        Map<Integer, Double> points = points(summary, leaderboardActivities(summary, p.get("activity")), day);
        boolean teamBoard = "true".equalsIgnoreCase(p.get("showteam")) && !"-1".equals(p.get("team")); // team=-1: no teams
        if (teamBoard) points = teamPoints(summary, points, "1".equals(p.get("sumteamdata")));
        boolean round = "1".equals(p.get("round")), anonymous = "1".equals(p.get("anon"));
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : ranked(points, "1".equals(p.get("asc")))) {
            Member m = members.get(e.getKey());
            String name = teamBoard ? teams.get(e.getKey()).name : anonymous && e.getKey() != me.id ? "Member " + e.getKey() : name(m);
            double value = round ? Math.round(e.getValue()) : Math.round(e.getValue() * 100) / 100.0;
            list.add(row("MemberId", String.valueOf(e.getKey()), "Name", name, "Points", number(value), "IsTeam", teamBoard ? "1" : "0",
                    "IsPicture", teamBoard ? "0" : m.isPicture));
        }
        return xml(list);
    }

    static String json(String s) {
        // Escapes backslashes first, so those added before quotes are not doubled, then quotes;
        // other control characters pass unchanged.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * challenge is a summary id when summary is "true", covering all its leaderboard activities,
     * else one activity id. The reply is a JSON array of three objects: Activities (id and name),
     * Metadata (whether teams are used, whether the member has one, and IsRounding) and Series,
     * one entry per ranked member or team with Name, Position " (n)", Total, IsUser and a field
     * per activity id.
     */
    String leaderboardData(Member me, Map<String, String> p) {
        boolean isSummary = "true".equals(p.get("summary"));
        Map<String, String> activity = isSummary ? null : find("activities", "ChallengeID", p.get("challenge"));
        String summary = isSummary ? p.get("challenge") : activity == null ? "" : activity.get("SummaryID");
        List<String> ids = isSummary ? leaderboardActivities(summary, null) : activity == null ? new ArrayList<>() : List.of(activity.get("ChallengeID"));
        LocalDate day = p.containsKey("date") ? date(p.get("date")) : null;
        // Teams count as used unless SelfSelect is "-1" or blank; showteam and showsingle must be
        // exactly "True", unlike leaderboard's case-free check.
        boolean usesTeams = !summaryTag(summary, "SelfSelect").equals("-1") && !summaryTag(summary, "SelfSelect").isEmpty();
        boolean teamBoard = usesTeams && "True".equals(p.get("showteam")) && !"True".equals(p.get("showsingle"));
        boolean sumTeams = "1".equals(summaryTag(summary, "SumTeamData"));
        Map<String, Map<Integer, Double>> byActivity = new LinkedHashMap<>();
        for (String id : ids) {
            Map<Integer, Double> pts = points(summary, List.of(id), day);
            byActivity.put(id, teamBoard ? teamPoints(summary, pts, sumTeams) : pts);
        }
        // For averaged teams these totals equal the sum of the per-activity averages, since each
        // divides by the same member count.
        Map<Integer, Double> totals = teamBoard ? teamPoints(summary, points(summary, ids, day), sumTeams) : points(summary, ids, day);
        Integer myTeam = memberTeams.get(me.id + "|" + summary);
        StringBuilder b = new StringBuilder("[{\"Activities\":[");
        for (int i = 0; i < ids.size(); i++)
            b.append(i > 0 ? "," : "").append("{\"Id\":").append(json(ids.get(i))).append(",\"Name\":")
             .append(json(find("activities", "ChallengeID", ids.get(i)).get("ChallengeName"))).append('}');
        b.append("]},{\"Metadata\":[{\"usesteams\":").append(json(usesTeams ? "True" : "False")).append(",\"inteam\":")
         .append(json(myTeam != null ? "True" : "False")).append(",\"round\":").append(json(summaryTag(summary, "IsRounding"))).append("}]},{\"Series\":[");
        int position = 1;
        // Order comes from the summary's IsAscending tag, not from the request.
        for (Map.Entry<Integer, Double> e : ranked(totals, "1".equals(summaryTag(summary, "IsAscending")))) {
            // equals, because myTeam is null for a member with no team.
            boolean user = teamBoard ? e.getKey().equals(myTeam) : e.getKey() == me.id;
            String name = teamBoard ? teams.get(e.getKey()).name : name(members.get(e.getKey()));
            b.append(position > 1 ? "," : "").append("{\"Name\":").append(json(name)).append(",\"Position\":").append(json(" (" + position++ + ")"))
             .append(",\"Total\":").append(json(number(e.getValue()))).append(",\"IsUser\":").append(json(user ? "True" : "False"));
            // A ranked entry with nothing for an activity shows "0" there.
            for (String id : ids) b.append(',').append(json(id)).append(':').append(json(number(byActivity.get(id).getOrDefault(e.getKey(), 0.0))));
            b.append('}');
        }
        return b.append("]}]").toString();
    }

    /**
     * Members enrolled in any summary whose GroupId, read through its first activity, equals
     * group; the TreeSet lists each once, ascending.
     */
    String groupMembers(String group) {
        Set<Integer> ids = new TreeSet<>();
        enrolments.forEach((id, summaries) -> {
            for (String s : summaries) if (summaryTag(s, "GroupId").equals(group)) ids.add(id);
        });
        List<Map<String, String>> list = new ArrayList<>();
        for (int id : ids) list.add(row("MemberID", String.valueOf(id), "LastName", members.get(id).last, "FirstName", members.get(id).first));
        return xml(list);
    }

    /**
     * Newest first; a sender id with no member is shown as "Administrators"; no member gives an
     * empty data set.
     */
    String messageRows(Member me, java.util.function.Predicate<Message> which) {
        List<Map<String, String>> list = new ArrayList<>();
        if (me != null)
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                if (!which.test(m)) continue;
                Member from = members.get(m.from);
                list.add(row("Message", m.text, "Sender", from == null ? "Administrators" : name(from), "SenderID", String.valueOf(m.from),
                        "SendDate", m.time.format(ISO), "Type", String.valueOf(m.type), "MessageID", String.valueOf(m.id), "GroupingID", String.valueOf(m.group)));
            }
        return xml(list);
    }

    /**
     * Needs a member and non-blank text; target is required, type defaults to 3 and group to 0.
     * The time is UTC to the second and the reply is the new message id.
     */
    String sendMessage(Member me, Map<String, String> p) {
        if (me == null || p.getOrDefault("value", "").trim().isEmpty()) return "0";
        Message m = new Message();
        m.id = nextMessage++;
        m.from = me.id;
        m.to = Integer.parseInt(p.get("target").trim());
        m.type = Integer.parseInt(p.getOrDefault("type", "3").trim());
        m.group = Integer.parseInt(p.getOrDefault("group", "0").trim());
        m.text = p.get("value").replace("&amp;", "&");
        m.time = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        messages.add(m);
        return String.valueOf(m.id);
    }

    /**
     * Answers "messages,posts", e.g. "2,0": messages to the member strictly after the first time
     * and other members' posts in the member's summaries after the second. Stored times are UTC,
     * so the request's times are compared as UTC.
     */
    String notices(Member me, LocalDateTime messagesSince, LocalDateTime postsSince) {
        if (me == null) return "";
        int messageCount = 0, postCount = 0;
        for (Message m : messages) if (m.to == me.id && m.time.isAfter(messagesSince)) messageCount++;
        Set<String> mine = enrolments.getOrDefault(me.id, Collections.emptySet());
        for (Post p : posts) if (p.member != me.id && mine.contains(p.summary) && p.time.isAfter(postsSince)) postCount++;
        return messageCount + "," + postCount;
    }

    /** The posts of a summary in thread order: each reply right after its parent, Level = depth. */
    String posts(String summary) {
        List<Map<String, String>> list = new ArrayList<>();
        addThread(list, summary, 0, 0);
        return xml(list);
    }

    /**
     * Depth-first: each post is followed by its replies, found by scanning all posts for a
     * matching reply id, at level + 1; siblings keep creation order. A post whose parent is gone
     * or never existed is not reached. Every post reports Approved "1" and a US-English month, day
     * and year with a 12-hour time.
     */
    void addThread(List<Map<String, String>> list, String summary, int parent, int level) {
        for (Post p : posts) {
            if (!p.summary.equals(summary) || p.reply != parent) continue;
            Member m = members.get(p.member);
            list.add(row("PostId", String.valueOf(p.id), "Post", p.text, "MemberId", String.valueOf(p.member), "FirstName", m.first,
                    "LastName", m.last, "Approved", "1", "PostDate", p.time.format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US)),
                    "ImageId", "", "ChallengeId", summary, "ReplyId", String.valueOf(p.reply), "Level", String.valueOf(level)));
            addThread(list, summary, p.id, level + 1);
        }
    }

    /**
     * reply 0 makes a top-level post; the text comes from value with "&amp;" turned back into "&",
     * the time is UTC to the second, and the reply is the new post id.
     */
    String addPost(Member me, Map<String, String> p) {
        Post post = new Post();
        post.id = nextPost++;
        post.member = me.id;
        post.summary = p.get("challenge");
        post.reply = Integer.parseInt(p.getOrDefault("reply", "0").trim());
        post.text = p.getOrDefault("value", "").replace("&amp;", "&");
        post.time = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        posts.add(post);
        return String.valueOf(post.id);
    }

    /**
     * Only the author may delete; an unknown post or another member's gives "0". Replies go with
     * it: each pass adds posts answering one already in gone, and passes repeat until one adds
     * nothing, so a reply listed before its parent is still caught. Example: deleting 1, with 2
     * answering 1 and 3 answering 2, removes all three.
     */
    String deletePost(Member me, int id) {
        Post target = null;
        for (Post p : posts) if (p.id == id) target = p;
        if (target == null || target.member != me.id) return "0";
        Set<Integer> gone = new HashSet<>(List.of(id));
        for (boolean more = true; more; ) {
            more = false;
            for (Post p : posts) if (gone.contains(p.reply) && gone.add(p.id)) more = true;
        }
        posts.removeIf(p -> gone.contains(p.id));
        return "1";
    }
}
