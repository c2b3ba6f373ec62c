// Stand-in for the game's UDP server, not the real one: it keeps accounts, codes and a small world
// in memory and answers the com.obdator client in the client's own protocol (ServerEngineProcess).
// Run: java stubs/server/com/obdator/server/GameServer.java [port] [editor-email...]
package com.obdator.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    public static class Account {
        public String email, password, name, code, reset, cname, auth;
        public boolean confirmed;
        public int uid, prof, x = 5, y = 5, hp = 100, mp = 50, gold = 100, kronus = 20, bankGold, bankKronus, target;
        public int[] inv = {117, 5, 121, 3, 108, 1, 109, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        public int[] set = new int[9];
        long seen, fxT, overT, uT, hitT;
        String fx = "0", over = "0", lastV = "", bag;
        StringBuilder out = new StringBuilder();
        ArrayDeque<String> frags = new ArrayDeque<>();
        char sent;
        int[] mapSent = new int[4];
        boolean zoom = true, follow, rSent, direct = true, other, chest;
        int gx = -1, gy, box, dx = 1, dy, move, moveQ;
    }

    static final int W = 20, H = 12;
    static final int[] NPC = {900, 3, 3, 901, 7, 3};                     // uid x y: shop, bank
    static final int[] SHOP = {117, 1, 10, 121, 1, 15, 108, 1, 100, 109, 1, 80, 110, 1, 60};
    static final int[] POTION = {117, 118, 119, 120, 121, 123, 123, 124};  // hotkey menu entries 1..8
    static final int[] RESPAWN = {5, 5, 15, 8};
    static final int[] CHEST = {4, 6, 495};                              // x y icon, beside the start
    // The admin line after a login: one marked word each for the image, sound and video mini players.
    static final String ADMIN = "a -1 AL Media:[code:M1][IMG]m24[code:C0],[code:M1][SND]m27[code:C0],[code:M1][VDO]m29 ";

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> editors = ConcurrentHashMap.newKeySet();
    final Map<String, Account> online = new HashMap<>();
    final Map<String, StringBuilder> tokens = new HashMap<>();
    final Map<SocketAddress, Object[]> last = new HashMap<>();
    final Map<Integer, int[]> ground = new HashMap<>();   // per tile: a pile of 12 slots (texture, quantity)
    final int[] chest = {118, 2, 110, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // World: 2x2 quads of 10x6 tiles; per quad cells 0-59 floor, 60-119 second floor layer,
    // 120-179 floating layer (a floating tile blocks walking). ver[q] counts edits of quad q.
    final int[][] map = new int[4][180];
    final int[] ver = new int[4];
    final Random rnd = new Random();
    final int port;
    int uids;
    DatagramSocket sock;

    public GameServer(int port) {
        this.port = port;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                map[y / 6 * 2 + x / 10][y % 6 * 10 + x % 10] = y == 6 ? 26 : 25;
            }
        }
        int[] fl = {10, 2, 27, 12, 9, 27, 16, 4, 27, 2, 9, 28};
        for (int i = 0; i < fl.length; i += 3) {
            map[fl[i + 1] / 6 * 2 + fl[i] / 10][120 + fl[i + 1] % 6 * 10 + fl[i] % 10] = fl[i + 2];
        }
    }

    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 7658);
        for (int i = 1; i < args.length; i++) {
            s.editors.add(args[i]);
        }
        s.start();
        System.out.println("GameServer (stand-in) on " + s.sock.getLocalSocketAddress());
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        sock = new DatagramSocket(new InetSocketAddress(System.getProperty("obdator.server", "127.0.0.1"), port));
        Thread t = new Thread(this::loop, "GameServer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        sock.close();
    }

    void loop() {
        byte[] b = new byte[2048];
        while (!sock.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(b, b.length);
                sock.receive(p);
                byte[] r = answer(p.getSocketAddress(), new String(b, 0, p.getLength(), StandardCharsets.UTF_8));
                if (r != null) {
                    sock.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                if (!sock.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    // A byte-identical repeat of the last request from an address, soon after our reply, is the client's
    // resend of a request whose reply crossed it (on loopback nothing is lost): it gets none, as a second
    // reply would be taken as the reply to the client's next request. A busy client resends late, so an
    // account request counts as a resend for 2 s; game pings and Google token chunks repeat for real
    // (every 128 and 600 ms), so only for 100 ms.
    synchronized byte[] answer(SocketAddress from, String r) {
        received.add(r);
        long now = System.currentTimeMillis();
        Object[] l = last.get(from);
        if (l != null && r.equals(l[0]) && now - (Long) l[1] < (r.startsWith("okA") || r.startsWith("okLGOO") ? 100 : 2000)) {
            return null;
        }
        String rep;
        try {
            rep = handle(r, now);
        } catch (Exception e) {
            e.printStackTrace();
            rep = "okSok";
        }
        byte[] b = rep.getBytes(StandardCharsets.UTF_8);
        last.put(from, new Object[]{r, System.currentTimeMillis()});
        return b;
    }

    String handle(String r, long now) {
        if (r.length() < 5 || !r.startsWith("ok") || !r.endsWith("ok")) {
            return "okSok";
        }
        String s = r.substring(3, r.length() - 2);
        String[] f = s.split("#", -1);
        Account a = accounts.get(f[0]);
        switch (r.charAt(2)) {
            case 'L':
                if (s.startsWith("GOO")) {
                    return google(s, now);
                }
                if (a == null || f.length != 2) {
                    return "oka208 ok";
                }
                if (!a.password.equals(f[1])) {
                    return "oka209 ok";
                }
                return a.confirmed ? "okL" + enter(a, now) + "ok" : "oka213 ok";
            case 'C':
                if (f.length != 3 || f[0].isEmpty()) {
                    return "oka208 ok";
                }
                if (a != null) {
                    return "oka218 ok";
                }
                a = create(f[0], f[1], f[2]);
                a.code = code("confirmation", a.email);
                return "okPok";
            case 'F':
                if (a == null) {
                    return "oka208 ok";
                }
                if (a.code == null || !a.code.equals(f[f.length - 1])) {
                    return "oka215 ok";
                }
                a.confirmed = true;
                return "okcok";
            case 'r':
                if (a == null) {
                    return "oka208 ok";
                }
                a.reset = code("reset", a.email);
                return "okPok";
            case 'R':
                if (a == null) {
                    return "oka208 ok";
                }
                if (f.length != 3 || a.reset == null || !a.reset.equals(f[2])) {
                    return "oka215 ok";
                }
                a.password = f[1];
                a.reset = null;
                a.confirmed = true;
                return "oksok";
            case 'A':
                return game(s, now);
        }
        return "okSok";
    }

    String code(String what, String email) {
        String c = String.valueOf(100000 + rnd.nextInt(900000));
        System.out.println("GameServer: " + what + " code for " + email + ": " + c);
        return c;
    }

    Account create(String email, String pw, String name) {
        Account a = new Account();
        a.email = email;
        a.password = pw;
        a.name = name;
        a.cname = "(" + name;
        a.uid = ++uids;
        a.prof = editors.contains(email) ? 1 : 0;
        accounts.put(email, a);
        return a;
    }

    // okLGOO___<email>#<chunk> starts a token, okLGOO<email>#<chunk> adds to it, okLGOO<email>#END logs in.
    String google(String s, long now) {
        boolean first = s.startsWith("GOO___");
        String rest = s.substring(first ? 6 : 3);
        int h = rest.indexOf('#');
        String email = rest.substring(0, Math.max(h, 0)), chunk = rest.substring(h + 1);
        if (first) {
            tokens.put(email, new StringBuilder(chunk));
            return "okTok";
        }
        StringBuilder tk = tokens.get(email);
        if (!chunk.equals("END")) {
            if (tk == null) {
                return "okRok";
            }
            tk.append(chunk);
            return "okTok";
        }
        Account a = accounts.get(email);
        if (tk == null || tk.length() == 0) {
            return a != null && a.auth != null && online.containsKey(a.auth) ? "okSok" : "okRok";
        }
        tokens.remove(email);
        if (a == null) {
            a = create(email, Long.toHexString(rnd.nextLong()), email.split("@")[0]);
            a.cname = "(new)";
        }
        a.confirmed = true;
        return "okL" + enter(a, now) + "ok";
    }

    String enter(Account a, long now) {
        online.remove(a.auth);
        String c = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", t = "";
        while (t.length() < 12) {
            t += c.charAt(rnd.nextInt(c.length()));
        }
        a.auth = t;
        a.seen = now;
        a.frags.clear();
        a.sent = 0;
        a.lastV = "";
        a.bag = null;
        a.rSent = false;
        a.other = false;
        a.box = 0;
        Arrays.fill(a.mapSent, -1);
        a.out.setLength(0);
        a.out.append("a -5 Cave0#a574#Fishing0#a575 ").append(inv(a)).append(ADMIN);
        online.put(t, a);
        return t;
    }

    // okA<auth><echo><data>: the echo is the last update id the client took; each reply carries the
    // next fragment of the pending update (x, or X for the last), resent until the echo acknowledges it.
    String game(String s, long now) {
        online.values().removeIf(o -> now - o.seen > 30000);
        Account a = s.length() < 13 ? null : online.get(s.substring(0, 12));
        if (a == null) {
            return "oka226 ok";
        }
        a.seen = now;
        char echo = s.charAt(12);
        if (a.sent != 0 && echo == a.sent) {
            a.frags.poll();
            a.sent = 0;
        }
        act(a, s.substring(13), now);
        if (a.frags.isEmpty()) {
            String u = update(a, now);
            for (int i = 0; u != null && i < u.length(); i += 1000) {
                a.frags.add(u.substring(i, Math.min(u.length(), i + 1000)));
            }
        }
        if (a.frags.isEmpty()) {
            return "okSok";
        }
        a.sent = echo >= 'a' && echo < 'z' ? (char) (echo + 1) : 'a';
        String body = a.sent + a.frags.peek();
        int sum = 0;
        for (byte b : body.getBytes(StandardCharsets.UTF_8)) {
            sum += b;
        }
        return (a.frags.size() == 1 ? "okX" : "okx") + String.format(Locale.ROOT, "%06d", sum) + body + "ok";
    }

    String update(Account a, long now) {
        StringBuilder u = new StringBuilder();
        for (int q = 0; q < 4; q++) {
            if (a.mapSent[q] != ver[q]) {
                u.append("m ").append(quad(q)).append(" E ");
                a.mapSent[q] = ver[q];
            }
        }
        StringBuilder v = new StringBuilder("V " + a.uid);
        for (Account o : online.values()) {
            String n = vn(o.cname);
            if (o == a) {
                n += "#1#100#50#1000#" + o.hp + "#" + o.mp + "#0#" + o.target + "#10#10#3#" + o.prof + "#" + o.gold + "#1#" + o.kronus;
            }
            v.append(" M ").append(o.uid).append(" 20 ").append(o.x).append(' ').append(o.y).append(" 370 ")
                .append(now < o.fxT ? o.fx : "0").append(' ').append(now < o.overT ? o.over : "0")
                .append(" 1 ").append(o.hp).append(" v ").append(n);
        }
        for (int i = 0; i < NPC.length; i += 3) {
            v.append(" M ").append(NPC[i]).append(" 86 ").append(NPC[i + 1]).append(' ').append(NPC[i + 2])
                .append(" 370 0 0 1 100 v ").append(i == 0 ? "Shop" : "Bank");
        }
        v.append(" E ");
        String x = a.out.toString();
        a.out.setLength(0);
        if (u.length() == 0 && x.isEmpty() && v.toString().equals(a.lastV)) {
            return null;
        }
        a.lastV = v.toString();
        return u.append(v).append(x).toString();
    }

    // A quad: qx qy qz, 120 floor cells, 60 floating cells, then " -1 " and 120 empty item cells.
    String quad(int q) {
        StringBuilder s = new StringBuilder((q % 2) + " " + (q / 2) + " 1");
        int[] c = map[q];
        for (int i = 0, j; i < 180; i = j) {
            for (j = i; j < 180 && c[j] == c[i]; j++) {
            }
            if (j - i > 2) {
                s.append(' ').append(c[i]).append(" X ").append(j - i);
            } else {
                for (int k = i; k < j; k++) {
                    s.append(' ').append(c[i]);
                }
            }
        }
        return s.append(" -1 0 X 120").toString();
    }

    // The V and m blocks end at the first 'E', and tokens end at spaces: keep names plain.
    static String vn(String n) {
        return n.replace('E', 'e').replaceAll("[^A-Za-z0-9_()-]", "");
    }

    void act(Account a, String d, long now) {
        if (d.isEmpty()) {
            return;
        }
        char c = d.charAt(0), c1 = d.length() > 1 ? d.charAt(1) : '0';
        if (c == 'K') {
            if (c1 >= '1' && c1 <= '4') {
                a.gx = -1;
                move(a, c1 == '1' ? -1 : c1 == '2' ? 1 : 0, c1 == '3' ? -1 : c1 == '4' ? 1 : 0);
            } else if (a.follow && online.containsKey(byUid(a.target))) {
                Account t = online.get(byUid(a.target));
                if (Math.abs(t.x - a.x) + Math.abs(t.y - a.y) > 1) {
                    step(a, t.x, t.y);
                }
            } else if (a.gx >= 0) {
                step(a, a.gx, a.gy);
            }
            if (d.startsWith("Jc", 2) && d.length() > 4) {
                power(a, d.charAt(4) - 66, now);
            }
            Account t = online.get(byUid(a.target));
            if (a.direct && t != null && Math.abs(t.x - a.x) + Math.abs(t.y - a.y) <= 1 && now - a.hitT > 1000) {
                a.hitT = now;
                t.hp -= 10;
                t.over = "-10";
                t.overT = now + 1000;
                if (t.hp <= 0) {
                    t.hp = 100;
                    t.x = RESPAWN[0];
                    t.y = RESPAWN[1];
                }
            }
        } else if (c == 'R' && !a.rSent) {
            for (int i = 0; i < RESPAWN.length; i += 2) {
                a.out.append("R ").append(RESPAWN[i]).append(' ').append(RESPAWN[i + 1]).append(' ');
            }
            a.rSent = true;
        } else if (c == 'd') {
            a.zoom = c1 == '1';
            a.lastV = "";
        } else if (c == 'D') {
            a.direct = c1 == '1';
        } else if (c == 'T') {
            a.follow = c1 == '1';
        } else if (c == 'U' && d.length() > 2) {
            int s = a.zoom ? 2 : 1, tx = a.x + c1 - 48 - 5 * s, ty = a.y + d.charAt(2) - 48 - 3 * s;
            boolean fresh = now - a.uT > 300;
            a.uT = now;
            a.gx = -1;
            a.target = 0;
            for (int i = 0; i < NPC.length; i += 3) {
                if (NPC[i + 1] == tx && NPC[i + 2] == ty) {
                    a.target = NPC[i];
                    if (a.box != NPC[i] || fresh) {
                        a.box = NPC[i];
                        a.out.append("a -4 ").append(NPC[i]).append('&').append(i == 0 ? shop() : "bank").append(' ');
                    }
                    return;
                }
            }
            for (Account o : online.values()) {
                if (o != a && o.x == tx && o.y == ty) {
                    a.target = o.uid;
                    return;
                }
            }
            a.gx = tx;
            a.gy = ty;
        } else if (d.startsWith("HSET_NAME#")) {
            String n = d.substring(10).replaceAll("[^A-Za-z0-9_-]", "");
            boolean taken = false;
            for (Account o : accounts.values()) {
                taken |= o != a && n.equalsIgnoreCase(o.cname);
            }
            if (n.length() < 4 || n.length() > 16 || taken) {
                a.out.append("a 211 ");
            } else {
                a.cname = n;
            }
        } else if (c == 'H' && d.indexOf('#') > 1) {
            String tab = d.substring(1, d.indexOf('#')), line = vn(a.cname) + ":&" + d.substring(d.indexOf('#') + 1).replace(' ', '&');
            if (Arrays.asList("Local", "Trade", "Help", "Game").contains(tab)) {
                for (Account o : online.values()) {
                    o.out.append("a -1 ").append(tab).append(' ').append(line).append(' ');
                }
            } else {
                for (Account o : online.values()) {
                    if (o != a && vn(o.cname).equalsIgnoreCase(tab)) {
                        o.out.append("a -1 ").append(vn(a.cname)).append(' ').append(line).append(' ');
                        a.out.append("a -1 ").append(tab).append(' ').append(line).append(' ');
                        return;
                    }
                }
                a.out.append("a -2 ").append(vn(tab)).append("#is#offline ");
            }
        } else if (c == 'J' && d.length() > 2) {
            item(a, c1, d.charAt(2) - 66, d.indexOf(' ') > 0 ? Integer.parseInt(d.substring(d.indexOf(' ') + 1)) : 1);
        } else if (c == 'E' && a.prof != 0 && d.length() > 5) {
            int m = c1 - 48, tx = a.x + d.charAt(2) - 48 - 5, ty = a.y + d.charAt(3) - 48 - 3, id = Integer.parseInt(d.substring(5).trim());
            if (m >= 0 && m < 3 && tx >= 0 && ty >= 0 && tx < W && ty < H && id >= 0) {
                int q = ty / 6 * 2 + tx / 10, k = m * 60 + ty % 6 * 10 + tx % 10;
                if (map[q][k] != id) {
                    map[q][k] = id;
                    ver[q]++;
                }
            }
        }
        bag(a);
    }

    String byUid(int uid) {
        for (Account o : online.values()) {
            if (o.uid == uid) {
                return o.auth;
            }
        }
        return "";
    }

    void step(Account a, int tx, int ty) {
        int sx = Integer.signum(tx - a.x), sy = Integer.signum(ty - a.y);
        if ((sx == 0 && sy == 0) || !move(a, sx, sx != 0 ? 0 : sy) && (sx == 0 || sy == 0 || !move(a, 0, sy))) {
            a.gx = -1;
        }
    }

    boolean move(Account a, int dx, int dy) {
        int nx = a.x + dx, ny = a.y + dy;
        a.dx = dx;
        a.dy = dy;
        if (nx < 0 || ny < 0 || nx >= W || ny >= H || map[ny / 6 * 2 + nx / 10][120 + ny % 6 * 10 + nx % 10] != 0) {
            return false;
        }
        for (int i = 0; i < NPC.length; i += 3) {
            if (NPC[i + 1] == nx && NPC[i + 2] == ny) {
                return false;
            }
        }
        a.x = nx;
        a.y = ny;
        if (a.other) {
            a.other = false;
            a.out.append(inv(a));
        }
        if (a.box != 0) {
            a.out.append("a -6 ");
            a.box = 0;
        }
        return true;
    }

    // Hotkey entries: 1..8 potions, 9.. the powers sent in "a -5".
    void power(Account a, int n, long now) {
        if (n >= 1 && n <= 8) {
            for (int i = 0; i < 12; i++) {
                if (a.inv[i * 2] == POTION[n - 1]) {
                    item(a, '7', i, 1);
                    return;
                }
            }
        } else if (n == 9 || n == 10) {
            if (a.mp < 10) {
                a.out.append("a -2 No#mana ");
                return;
            }
            a.mp -= 10;
            a.fx = (n == 9 ? "a574#1#" : "a575#3#") + (a.x + a.dx) + "#" + (a.y + a.dy);   // fishing: a 3-tile area
            a.fxT = now + 1000;
        }
    }

    String shop() {
        String s = "";
        for (int i = 0; i < SHOP.length; i++) {
            s += (i == 0 ? "" : "#") + SHOP[i];
        }
        return s;
    }

    // Puts q of tex into bag g (12 slots of texture, quantity); potions stack.
    boolean give(Account a, int[] g, int tex, int q) {
        int e = -1;
        for (int i = 0; i < 12; i++) {
            if (g[i * 2] == tex && tex >= 117) {
                e = i;
                break;
            }
            e = e < 0 && g[i * 2] == 0 ? i : e;
        }
        if (e < 0) {
            a.out.append("a -2 Bag#full ");
            return false;
        }
        g[e * 2] = tex;
        g[e * 2 + 1] += q;
        return true;
    }

    int[] pile(Account a) {
        return ground.computeIfAbsent(a.x * 100 + a.y, k -> new int[24]);
    }

    // The bag shown as the other bag: the chest, or the pile on the player's tile.
    int[] other(Account a) {
        return a.chest ? chest : pile(a);
    }

    boolean nearChest(Account a) {
        return Math.abs(a.x - CHEST[0]) <= 1 && Math.abs(a.y - CHEST[1]) <= 1;
    }

    // J<sub><C(slot)>[ <n>] as the client labels them: 0 item menu (Z type 0 plain, 1 usable, 2 equipment;
    // 5 in the other bag), 3 unequip, 2 drop, 8 move (asks where: the second menu), 9 <0> to the main bag,
    // 4 equip, 7 use, b info; on the ground pile: 1 its menu, 5 open it as the other bag, 6 take, a close it;
    // d shop item or bank B..F. While the pile or the chest is open as the other bag, 0/8/9/b act on it.
    // Near the chest, move lists it (9 <1>: into the chest, which then opens as the other bag).
    void item(Account a, char sub, int i, int n) {
        int[] p = pile(a), g = a.other ? other(a) : a.inv;
        boolean own = i >= 0 && i < 12 && g[i * 2] != 0, mine = own && !a.other, here = i >= 0 && i < 12 && p[i * 2] != 0;
        int q = own ? Math.max(1, Math.min(n, g[i * 2 + 1])) : 0;
        int tex = own ? g[i * 2] : 0, heal = Arrays.asList(117, 118, 119, 120).indexOf(tex), mana = Arrays.asList(121, 123, 124).indexOf(tex);
        String z = a.other ? "Z 2 " : "Z 1 ";
        if (sub == '0' && own) {
            a.out.append(z).append(a.other ? 5 : tex >= 108 && tex <= 115 ? 2 : heal + mana > -2 ? 1 : 0).append(' ');
            return;
        } else if (sub == '3' && i >= 0 && i < 9 && a.set[i] != 0 && give(a, a.inv, a.set[i], 1)) {
            a.set[i] = 0;
        } else if (sub == '2' && mine && give(a, p, tex, q)) {
            g[i * 2 + 1] -= q;
        } else if (sub == '8' && own) {
            a.move = i;
            a.moveQ = q;
            a.out.append(z).append(!a.other && nearChest(a) ? "4 1 1 " + CHEST[2] + " 1 " : "4 0 0 ");
            return;
        } else if (sub == '9' && own && n == 0 && i == a.move) {
            q = Math.min(a.moveQ, g[i * 2 + 1]);
            if (a.other) {
                if (!give(a, a.inv, tex, q)) {
                    return;
                }
            } else {
                int e = 0;
                while (e < 12 && g[e * 2] != 0) {
                    e++;
                }
                if (e == 12) {
                    a.out.append("a -2 Bag#full ");
                    return;
                }
                g[e * 2] = tex;
                g[e * 2 + 1] = q;
            }
            g[i * 2 + 1] -= q;
        } else if (sub == '9' && mine && n == 1 && i == a.move && nearChest(a)) {
            q = Math.min(a.moveQ, g[i * 2 + 1]);
            if (!give(a, chest, tex, q)) {
                return;
            }
            g[i * 2 + 1] -= q;
            a.other = a.chest = true;
        } else if (sub == '4' && mine && tex >= 108 && tex <= 115) {
            int old = a.set[tex - 107];
            a.set[tex - 107] = tex;
            g[i * 2] = old;
            g[i * 2 + 1] = old == 0 ? 0 : 1;
        } else if (sub == '7' && mine && heal + mana > -2) {
            int h = 25 * (1 << Math.max(heal, mana));
            if (heal >= 0) {
                a.hp = Math.min(100, a.hp + h);
            } else {
                a.mp = Math.min(50, a.mp + h);
            }
            a.over = "+" + h;
            a.overT = System.currentTimeMillis() + 1000;
            g[i * 2 + 1]--;
        } else if (sub == 'b' && own) {
            a.out.append("a -2 Item#").append(tex).append("#x").append(g[i * 2 + 1]).append(' ');
            return;
        } else if (sub == '1' && here) {
            a.out.append(z).append("3 ");
            return;
        } else if (sub == '5' && here) {
            a.other = true;
            a.chest = false;
        } else if (sub == '6' && here && give(a, a.inv, p[i * 2], p[i * 2 + 1])) {
            p[i * 2 + 1] = 0;
        } else if (sub == 'a') {
            a.other = false;
        } else if (sub == 'd' && a.box == 900 && i >= 0 && i * 3 < SHOP.length) {
            if (a.gold < SHOP[i * 3 + 2]) {
                a.out.append("a -2 Not#enough#gold ");
            } else if (give(a, a.inv, SHOP[i * 3], SHOP[i * 3 + 1])) {
                a.gold -= SHOP[i * 3 + 2];
            }
        } else if (sub == 'd' && a.box == 901) {
            int m = i == 0 ? Math.min(100, a.bankGold) : i == 1 ? Math.min(1000, a.bankGold) : i == 2 ? -a.gold : 0;
            int k = i == 3 ? -a.kronus : i == 4 ? Math.min(10, a.bankKronus) : 0;
            a.gold += m;
            a.bankGold -= m;
            a.kronus += k;
            a.bankKronus -= k;
            a.out.append("a -2 Bank:#").append(a.bankGold).append("#gold,#").append(a.bankKronus).append("#kronus ");
            return;
        } else {
            return;
        }
        for (int[] b : new int[][]{a.inv, p, chest}) {
            for (int k = 0; k < 24; k += 2) {
                if (b[k + 1] <= 0) {
                    b[k] = 0;
                    b[k + 1] = 0;
                }
            }
        }
        a.out.append(inv(a));
    }

    String inv(Account a) {
        StringBuilder s = new StringBuilder(a.other ? "Y 2" : "Y 1");
        for (int t : a.set) {
            s.append(' ').append(t).append(" 0");
        }
        for (int t : a.other ? other(a) : a.inv) {
            s.append(' ').append(t);
        }
        return s.append(' ').toString();
    }

    // W lists the items on the player's tile (ids are pile slots); sent only when it changes.
    void bag(Account a) {
        int[] p = ground.getOrDefault(a.x * 100 + a.y, new int[24]);
        StringBuilder s = new StringBuilder();
        int k = 0;
        for (int i = 0; i < 12; i++) {
            if (p[i * 2] != 0) {
                s.append(' ').append(i).append(' ').append(p[i * 2]);
                k++;
            }
        }
        s.insert(0, k == 0 ? "W N" : "W " + k);
        if (!s.toString().equals(a.bag)) {
            a.bag = s.toString();
            a.out.append(s).append(' ');
        }
    }
}
