package com.beltenor.app42.gaming.multiplayer.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the multiplayer game server: a small relay for the players of this machine. It keeps
 * the connected users, the rooms (keyed by name: a room's id is its name), their users in the order
 * they joined, their properties and their subscribers, and tells the subscribers of a room when a
 * user joins or leaves it, sends an update or changes a property. A user whose connection ends
 * (disconnect, or the game's process ended) leaves its room; a room is removed when its last user
 * leaves.
 * <p>
 * Start: {@code mvn -q compile exec:java -Dexec.mainClass=com.beltenor.app42.gaming.multiplayer.client.RelayServer}
 * (or {@code java -cp target/classes} with this class); it listens on the system properties
 * {@code warp.host} (default localhost) and {@code warp.port} (default 12346).
 * <p>
 * Protocol: one line a message, a word and then URL-encoded fields, separated by single spaces.
 * Requests: CONNECT name, JOIN room, CREATE name owner maxUsers properties, SUBSCRIBE room,
 * INFO room, UPDATE base64, PROPS room properties. Answers repeat the word with a result code and
 * the room (INFO and PROPS add the users). Notifications: JOINED room user, LEFT room user,
 * UPDATE base64, CHANGED room sender properties. Properties are {@code key=value&...}, users are
 * separated by commas, each part URL-encoded.
 * <p>
 * Result codes: 0 success, 1 bad user name, 2 no such room, 4 refused (the room is full or already
 * exists, or the user is not in it), 5 relay not reachable (given by the client).
 */
public final class RelayServer implements Runnable {
    static final byte SUCCESS = 0, BAD_NAME = 1, NOT_FOUND = 2, REFUSED = 4, UNREACHABLE = 5;

    private final ServerSocket server;
    private final Map<String, Peer> peers = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();

    public RelayServer(final String host, final int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
    }

    public static void main(final String[] args) throws IOException {
        final RelayServer relay = new RelayServer(System.getProperty("warp.host", "localhost"),
            Integer.getInteger("warp.port", 12346));
        System.out.println("Relay listening on " + relay.server.getLocalSocketAddress());
        relay.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops accepting users; the connected ones are closed. */
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (final Peer peer : new ArrayList<>(peers.values())) {
                peer.close();
            }
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Thread thread = new Thread(new Peer(server.accept()), "relay-user");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    static String line(final String word, final Object... fields) {
        final StringBuilder line = new StringBuilder(word);
        for (final Object field : fields) {
            line.append(' ').append(URLEncoder.encode(String.valueOf(field), StandardCharsets.UTF_8));
        }
        return line.toString();
    }

    static String field(final String[] words, final int index) {
        return index < words.length ? URLDecoder.decode(words[index], StandardCharsets.UTF_8) : "";
    }

    static String encodeMap(final Map<String, ?> map) {
        final StringBuilder text = new StringBuilder();
        for (final Map.Entry<String, ?> entry : map.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    static HashMap<String, Object> decodeMap(final String text) {
        final HashMap<String, Object> map = new LinkedHashMap<>();
        for (final String pair : text.isEmpty() ? new String[0] : text.split("&")) {
            final int equals = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String[] decodeList(final String text) {
        final String[] list = text.isEmpty() ? new String[0] : text.split(",");
        for (int i = 0; i < list.length; i++) {
            list[i] = URLDecoder.decode(list[i], StandardCharsets.UTF_8);
        }
        return list;
    }

    private static final class Room {
        final String id;
        final int maxUsers;
        final List<Peer> users = new ArrayList<>();
        final Set<Peer> subscribers = new LinkedHashSet<>();
        final Map<String, Object> properties = new LinkedHashMap<>();

        Room(final String id, final int maxUsers) {
            this.id = id;
            this.maxUsers = maxUsers;
        }

        String users() {
            final StringBuilder text = new StringBuilder();
            for (final Peer user : users) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(URLEncoder.encode(user.name, StandardCharsets.UTF_8));
            }
            return text.toString();
        }

        void tell(final String line) {
            for (final Peer subscriber : subscribers) {
                subscriber.send(line);
            }
        }
    }

    /** One connected game: reads its requests and answers them, under the relay's lock. */
    private final class Peer implements Runnable {
        final Socket socket;
        final PrintWriter out;
        String name;
        Room room;

        Peer(final Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String text;
                while ((text = in.readLine()) != null) {
                    synchronized (RelayServer.this) {
                        handle(text.split(" ", -1));
                    }
                }
            } catch (IOException e) {
                // the connection ended
            }
            synchronized (RelayServer.this) {
                leave();
            }
            close();
        }

        void send(final String text) {
            synchronized (out) {
                out.println(text);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void handle(final String[] words) {
            final Room named = rooms.get(field(words, 1));
            switch (words[0]) {
                case "CONNECT":
                    final String wanted = field(words, 1);
                    if (wanted.isEmpty() || name != null) {
                        send(line("CONNECT", BAD_NAME));
                        return;
                    }
                    final Peer old = peers.get(wanted);
                    if (old != null) {
                        // the same user connecting again takes over: its old connection leaves
                        old.leave();
                        old.close();
                    }
                    name = wanted;
                    peers.put(name, this);
                    send(line("CONNECT", SUCCESS));
                    break;
                case "JOIN":
                    if (named == null) {
                        send(line("JOIN", NOT_FOUND, field(words, 1)));
                    } else if (room != null || named.users.size() >= named.maxUsers) {
                        send(line("JOIN", REFUSED, named.id));
                    } else {
                        room = named;
                        named.users.add(this);
                        send(line("JOIN", SUCCESS, named.id));
                        named.tell(line("JOINED", named.id, name));
                    }
                    break;
                case "CREATE":
                    if (named != null) {
                        send(line("CREATE", REFUSED, named.id));
                    } else {
                        final Room created = new Room(field(words, 1), Integer.parseInt(field(words, 3)));
                        created.properties.putAll(decodeMap(field(words, 4)));
                        rooms.put(created.id, created);
                        send(line("CREATE", SUCCESS, created.id));
                    }
                    break;
                case "SUBSCRIBE":
                    if (named == null) {
                        send(line("SUBSCRIBE", NOT_FOUND, field(words, 1)));
                    } else {
                        named.subscribers.add(this);
                        send(line("SUBSCRIBE", SUCCESS, named.id));
                    }
                    break;
                case "INFO":
                    if (named == null) {
                        send(line("INFO", NOT_FOUND, field(words, 1), ""));
                    } else {
                        send(line("INFO", SUCCESS, named.id, named.users()));
                    }
                    break;
                case "UPDATE":
                    if (room != null) {
                        room.tell(line("UPDATE", field(words, 1)));
                    }
                    break;
                case "PROPS":
                    if (named == null) {
                        send(line("PROPS", NOT_FOUND, field(words, 1), ""));
                    } else if (named != room) {
                        send(line("PROPS", REFUSED, named.id, named.users()));
                    } else {
                        final HashMap<String, Object> changed = decodeMap(field(words, 2));
                        named.properties.putAll(changed);
                        send(line("PROPS", SUCCESS, named.id, named.users()));
                        named.tell(line("CHANGED", named.id, name, encodeMap(changed)));
                    }
                    break;
                default:
                    break;
            }
        }

        /** Takes the user out of its room and every subscription; tells the room's subscribers. */
        void leave() {
            if (name != null && peers.get(name) == this) {
                peers.remove(name);
            }
            for (final Room each : rooms.values()) {
                each.subscribers.remove(this);
            }
            if (room != null) {
                room.users.remove(this);
                room.tell(line("LEFT", room.id, name));
                if (room.users.isEmpty()) {
                    rooms.remove(room.id);
                }
                room = null;
            }
        }
    }
}
