// Stand-in for the promo server, which can't be had here. It listens on loopback and answers what
// app.promo.AppListLoader and AdManager ask for: get_native_list.php?cnt=N gives the first N apps
// of apps.txt in the folder it serves (one app a line: package@title@image@category@description)
// as one windows-1251 line, apps split by ';'; get_app_image.php?name=F gives the bytes of
// images/F. The app keeps its own URLs: the JVM's http.proxyHost/http.proxyPort point them here.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

public class PromoServer {
    private final HttpServer server;
    private final File folder;

    public PromoServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apps_new/get_native_list.php", this::list);
        server.createContext("/apps_new/get_app_image.php", this::image);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        String cnt = parameter(exchange, "cnt");
        List<String> apps = Files.readAllLines(new File(folder, "apps.txt").toPath(), StandardCharsets.UTF_8)
                .stream().filter(line -> !line.isBlank())
                .limit(cnt == null ? Long.MAX_VALUE : Long.parseLong(cnt)).collect(Collectors.toList());
        send(exchange, 200, String.join(";", apps).getBytes(Charset.forName("windows-1251")));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = parameter(exchange, "name");
        File file = name == null ? null : new File(new File(folder, "images"), new File(name).getName());
        if (file == null || !file.isFile())
            send(exchange, 404, new byte[0]);
        else
            send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return pair.substring(name.length() + 1);
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
