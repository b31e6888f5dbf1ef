package com.beltenor.app42.paas.sdk.android.upload;

import com.beltenor.app42.paas.sdk.android.App42CallBack;
import com.beltenor.app42.paas.sdk.android.App42Exception;
import com.beltenor.app42.paas.sdk.android.StandInStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/**
 * Stand-in for the App42 cloud SDK (see StandInStore for the folder and the threads): uploaded
 * files, copied into files/ of the store's folder under their URL-encoded name, and served by
 * the JDK's HttpServer on the loopback address at http://<loopback>:<port>/files/<encoded name>.
 * The server starts at the first getFileByName, on the port of the system property app42.port
 * (default 0 = any free port), with daemon threads, and serves whatever the folder holds then.
 */
public class UploadService {
    private static HttpServer server;

    public void uploadFile(final String name, final String filePath, UploadFileType fileType, String description,
            App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() throws IOException {
                File file = stored(name);
                file.getParentFile().mkdirs();
                Files.copy(new File(filePath).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return upload(name);
            }
        });
    }

    public void getFileByName(final String name, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() throws IOException {
                if (!stored(name).isFile()) {
                    throw new App42Exception(2103, "No file named " + name);
                }
                return upload(name);
            }
        });
    }

    public void removeFileByName(final String name, App42CallBack callBack) {
        StandInStore.answer(callBack, new Callable<Object>() {
            @Override
            public Object call() {
                if (!stored(name).delete()) {
                    throw new App42Exception(2103, "No file named " + name);
                }
                return name;
            }
        });
    }

    /** The name as it is kept on disk and in the URL: URL-encoded with its dots too, so never a path. */
    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace(".", "%2E");
    }

    private static File stored(String name) {
        return StandInStore.file("files/" + encode(name));
    }

    private static Upload upload(String name) throws IOException {
        Upload upload = new Upload();
        upload.getFileList().add(new Upload.File("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + port() + "/files/" + encode(name)));
        return upload;
    }

    private static synchronized int port() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("app42.port", 0)), 0);
            server.createContext("/files/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String name = exchange.getRequestURI().getRawPath().substring("/files/".length());
                    File file = StandInStore.file("files/" + name);
                    if (name.contains("/") || name.contains(".") || !file.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                    } else {
                        exchange.sendResponseHeaders(200, file.length());
                        try (OutputStream out = exchange.getResponseBody()) {
                            Files.copy(file.toPath(), out);
                        }
                    }
                    exchange.close();
                }
            });
            // The server's dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return server.getAddress().getPort();
    }
}
