/*
 * Talks to a relay over TCP at warp.host and warp.port and is built with a public constructor,
 * whereas the real client is set up with WarpClient.initialize and the app's keys, fetched with
 * getInstance, and reaches its cloud server.
 */
package com.beltenor.app42.gaming.multiplayer.client;

import com.beltenor.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomData;
import com.beltenor.app42.gaming.multiplayer.client.events.RoomEvent;
import com.beltenor.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.beltenor.app42.gaming.multiplayer.client.listener.ChatRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.beltenor.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Stand-in for the multiplayer client: talks to the {@link RelayServer} stand-in over TCP, at the
 * system properties {@code warp.host} (default localhost) and {@code warp.port} (default 12346) read
 * at each connect. Each request is one line to the relay; its answer, and every notification of
 * the subscribed rooms, reaches the registered listeners through the listener executor (by default
 * the thread that reads the relay). Requests made while not connected are dropped.
 */
public final class WarpClient {
    private final List<ConnectionRequestListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<ChatRequestListener> chatListeners = new CopyOnWriteArrayList<>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<RoomRequestListener> roomListeners = new CopyOnWriteArrayList<>();
    private final List<ZoneRequestListener> zoneListeners = new CopyOnWriteArrayList<>();
    private volatile Executor listenerExecutor = Runnable::run;
    private Socket socket;
    private PrintWriter out;

    public void setListenerExecutor(final Executor executor) {
        listenerExecutor = executor;
    }

    public void addConnectionRequestListener(final ConnectionRequestListener listener) {
        connectionListeners.add(listener);
    }

    /** Chat is not relayed by the stand-in, so these listeners are kept but never called. */
    public void addChatRequestListener(final ChatRequestListener listener) {
        chatListeners.add(listener);
    }

    public void addNotificationListener(final NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void addRoomRequestListener(final RoomRequestListener listener) {
        roomListeners.add(listener);
    }

    public void addZoneRequestListener(final ZoneRequestListener listener) {
        zoneListeners.add(listener);
    }

    /** Connects in the background (a connection already open is closed first); onConnectDone tells the result. */
    public synchronized void connectWithUserName(final String userName) {
        disconnect();
        final Socket connection = new Socket();
        socket = connection;
        final Thread reader = new Thread(() -> read(connection, userName), "multiplayer-client");
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the connection; the relay counts the user as leaving its room. */
    public synchronized void disconnect() {
        // No listener hears of a disconnect asked for here, since read then finds its socket no
        // longer current; the real client answers disconnect with onDisconnectDone.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    public void joinRoom(final String roomId) {
        send(RelayServer.line("JOIN", roomId));
    }

    public void createRoom(final String name, final String owner, final int maxUsers,
        final HashMap<String, Object> properties) {
        send(RelayServer.line("CREATE", name, owner, maxUsers, RelayServer.encodeMap(properties)));
    }

    public void subscribeRoom(final String roomId) {
        send(RelayServer.line("SUBSCRIBE", roomId));
    }

    public void getLiveRoomInfo(final String roomId) {
        send(RelayServer.line("INFO", roomId));
    }

    /** Sends the bytes to every subscriber of the joined room, this client too if it subscribed. */
    public void sendUpdatePeers(final byte[] update) {
        send(RelayServer.line("UPDATE", Base64.getEncoder().encodeToString(update)));
    }

    public void updateRoomProperties(final String roomId, final HashMap<String, Object> properties) {
        send(RelayServer.line("PROPS", roomId, RelayServer.encodeMap(properties)));
    }

    private synchronized void send(final String line) {
        if (out != null) {
            out.println(line);
        }
    }

    private synchronized boolean isCurrent(final Socket connection) {
        return socket == connection;
    }

    private void read(final Socket connection, final String userName) {
        boolean opened = false;
        try {
            final String host = System.getProperty("warp.host", "localhost");
            connection.connect(new InetSocketAddress(host, Integer.getInteger("warp.port", 12346)), 5000);
            opened = true;
            synchronized (this) {
                if (socket != connection) {
                    return;
                }
                out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8),
                    true);
                out.println(RelayServer.line("CONNECT", userName));
            }
            final BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && isCurrent(connection)) {
                receive(line.split(" ", -1));
            }
        } catch (IOException e) {
            // not reachable, or the connection ended
        }
        if (isCurrent(connection)) {
            disconnect();
            // A connection lost after it opened is reported as onDisconnectDone with success,
            // whereas the real client reports a lost connection through onConnectDone with an
            // error result.
            final ConnectEvent event = new ConnectEvent(opened ? RelayServer.SUCCESS : RelayServer.UNREACHABLE);
            if (opened) {
                fire(connectionListeners, listener -> listener.onDisconnectDone(event));
            } else {
                fire(connectionListeners, listener -> listener.onConnectDone(event));
            }
        }
    }

    private void receive(final String[] words) {
        final String first = RelayServer.field(words, 1);
        final String second = RelayServer.field(words, 2);
        switch (words[0]) {
            case "CONNECT":
                final ConnectEvent connected = new ConnectEvent(Byte.parseByte(first));
                fire(connectionListeners, listener -> listener.onConnectDone(connected));
                break;
            case "JOIN":
                final RoomEvent joined = roomEvent(words);
                fire(roomListeners, listener -> listener.onJoinRoomDone(joined));
                break;
            case "SUBSCRIBE":
                final RoomEvent subscribed = roomEvent(words);
                fire(roomListeners, listener -> listener.onSubscribeRoomDone(subscribed));
                break;
            case "INFO":
                final LiveRoomInfoEvent info = roomInfo(words);
                fire(roomListeners, listener -> listener.onGetLiveRoomInfoDone(info));
                break;
            case "PROPS":
                final LiveRoomInfoEvent updated = roomInfo(words);
                fire(roomListeners, listener -> listener.onUpdatePropertyDone(updated));
                break;
            case "CREATE":
                final RoomEvent created = roomEvent(words);
                fire(zoneListeners, listener -> listener.onCreateRoomDone(created));
                break;
            case "JOINED":
                fire(notifyListeners, listener -> listener.onUserJoinedRoom(new RoomData(first), second));
                break;
            case "LEFT":
                fire(notifyListeners, listener -> listener.onUserLeftRoom(new RoomData(first), second));
                break;
            case "UPDATE":
                final byte[] update = Base64.getDecoder().decode(first);
                fire(notifyListeners, listener -> listener.onUpdatePeersReceived(new UpdateEvent(update)));
                break;
            case "CHANGED":
                final HashMap<String, Object> properties = RelayServer.decodeMap(RelayServer.field(words, 3));
                // The locked-properties table is always empty because this stub has no property
                // locking; the real client passes the room's locked properties.
                fire(notifyListeners, listener -> listener.onUserChangeRoomProperty(new RoomData(first), second,
                    properties, new HashMap<String, String>()));
                break;
            default:
                break;
        }
    }

    /** An answer "WORD result room" */
    private static RoomEvent roomEvent(final String[] words) {
        return new RoomEvent(Byte.parseByte(RelayServer.field(words, 1)), new RoomData(RelayServer.field(words, 2)));
    }

    /** An answer "WORD result room users"; no users when the request failed */
    private static LiveRoomInfoEvent roomInfo(final String[] words) {
        final byte result = Byte.parseByte(RelayServer.field(words, 1));
        return new LiveRoomInfoEvent(result, result == 0 ? RelayServer.decodeList(RelayServer.field(words, 3)) : null);
    }

    private <L> void fire(final List<L> listeners, final Consumer<L> call) {
        listenerExecutor.execute(() -> listeners.forEach(call));
    }
}
