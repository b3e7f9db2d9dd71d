// Stand-in, for tests and tries on this machine, of the two servers the app calls and that can't be had
// here: the app's update server (BuildConfig.URL_VERSION and the APK it names) and Google Drive's files
// API as DriveRespaldo uses it. It keeps what is uploaded and answers from what it holds.
// It listens on https://127.0.0.1:443; the JVM reaches it under the real host names through the hosts
// file and trust store that build/preparar.sh writes under target/ (see the README).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServidorStandIn {

    /** One file or folder held by the Drive stand-in. */
    public static final class Archivo {
        public final String id, nombre, tipo, padre;
        public final Instant creado;
        public final byte[] datos;

        Archivo(String id, String nombre, String tipo, String padre, Instant creado, byte[] datos) {
            this.id = id; this.nombre = nombre; this.tipo = tipo; this.padre = padre; this.creado = creado; this.datos = datos;
        }
    }

    public final Map<String, Archivo> drive = new ConcurrentHashMap<>();
    private final AtomicLong siguiente = new AtomicLong(1);
    private final HttpsServer servidor;
    private volatile Path apk;
    private volatile int versionCode;
    private volatile String versionName;
    /** Status code for every Drive request while not 0 (to see how the app takes a failure). */
    public volatile int fallarDrive;

    public ServidorStandIn(Path almacen, char[] clave) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(almacen.toFile())) { ks.load(in, clave); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", this::atender);
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.start();
    }

    /** Publishes an APK as the newest version, with its real size and sha256. */
    public void publicar(int versionCode, String versionName, Path apk) {
        this.versionCode = versionCode; this.versionName = versionName; this.apk = apk;
    }

    public void detener() { servidor.stop(0); }

    private void atender(HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host");
            String ruta = x.getRequestURI().getPath();
            if (host != null && host.startsWith("servidor.example")) actualizaciones(x, ruta);
            else driveApi(x, ruta);
        } catch (Exception e) {
            responder(x, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private void actualizaciones(HttpExchange x, String ruta) throws Exception {
        Path a = apk;
        if (a == null) { responder(x, 404, new byte[0], "text/plain"); return; }
        if (ruta.equals("/descargar/app/version")) {
            byte[] bytes = Files.readAllBytes(a);
            String v = "{\"versionCode\":" + versionCode + ",\"versionName\":" + texto(versionName) + ",\"notas\":\"\""
                + ",\"sha256\":\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)) + "\""
                + ",\"tamano\":" + bytes.length
                + ",\"url\":" + texto("https://servidor.example/descargar/app/" + a.getFileName()) + "}";
            responder(x, 200, v.getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (ruta.equals("/descargar/app/" + a.getFileName())) {
            responder(x, 200, Files.readAllBytes(a), "application/vnd.android.package-archive");
        } else responder(x, 404, new byte[0], "text/plain");
    }

    private void driveApi(HttpExchange x, String ruta) throws Exception {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        // Any non-empty Bearer token passes; Google Drive answers 401 to a token it does not
        // accept.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) { responder(x, 401, new byte[0], "text/plain"); return; }
        // The error body is a flat string; Drive's errors are an object with code, message and
        // errors fields.
        if (fallarDrive != 0) { responder(x, fallarDrive, "{\"error\":\"stand-in failure\"}".getBytes(), "application/json"); return; }
        String metodo = x.getRequestMethod();
        byte[] cuerpo = x.getRequestBody().readAllBytes();
        Map<String, String> q = consulta(x.getRequestURI().getRawQuery());
        if (ruta.equals("/upload/drive/v3/files") && metodo.equals("POST")) {
            Archivo a = multipart(x.getRequestHeaders().getFirst("Content-Type"), cuerpo);
            responder(x, 200, ("{\"id\":\"" + a.id + "\"}").getBytes(), "application/json");
        } else if (ruta.equals("/drive/v3/files") && metodo.equals("POST")) {
            String m = new String(cuerpo, StandardCharsets.UTF_8);
            // Any parents in the metadata are ignored, so files made this way have no parent;
            // Drive places them in the parents given.
            Archivo a = guardar(campo(m, "name"), campo(m, "mimeType"), null, new byte[0]);
            responder(x, 200, ("{\"id\":\"" + a.id + "\"}").getBytes(), "application/json");
        } else if (ruta.equals("/drive/v3/files") && metodo.equals("GET")) {
            // The whole result comes in one response with no nextPageToken, while Drive pages long
            // lists.
            responder(x, 200, buscar(q.getOrDefault("q", ""), q.get("orderBy")).getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (ruta.startsWith("/drive/v3/files/")) {
            String id = ruta.substring("/drive/v3/files/".length());
            Archivo a = drive.get(id);
            if (a == null) responder(x, 404, new byte[0], "application/json");
            else if (metodo.equals("DELETE")) { drive.remove(id); responder(x, 204, null, null); }
            else if ("media".equals(q.get("alt"))) responder(x, 200, a.datos, "application/octet-stream");
            else responder(x, 200, json(a).getBytes(StandardCharsets.UTF_8), "application/json");
        } else responder(x, 404, new byte[0], "text/plain");
    }

    private Archivo guardar(String nombre, String tipo, String padre, byte[] datos) {
        String id = "f" + siguiente.getAndIncrement();
        Archivo a = new Archivo(id, nombre, tipo, padre, Instant.now(), datos);
        drive.put(id, a);
        return a;
    }

    /** Drive's multipart/related upload: JSON metadata (name, parents), then the bytes. */
    private Archivo multipart(String tipo, byte[] cuerpo) {
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).trim();
        String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
        String[] partes = texto.split(Pattern.quote(limite));
        String meta = partes[1].substring(partes[1].indexOf("\r\n\r\n") + 4).trim();
        String datos = partes[2].substring(partes[2].indexOf("\r\n\r\n") + 4);
        datos = datos.substring(0, datos.length() - 2); // the CRLF before the closing boundary
        String m = new String(meta.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Matcher padre = Pattern.compile("\"parents\"\\s*:\\s*\\[\\s*\"([^\"]*)\"").matcher(m);
        // Every upload is stored as application/octet-stream whatever mimeType the metadata names;
        // Drive keeps the given one.
        return guardar(campo(m, "name"), "application/octet-stream",
            padre.find() ? padre.group(1) : null, datos.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The two queries DriveRespaldo makes: a folder by name, or the files in a folder. */
    private String buscar(String q, String orden) {
        // Only name equality, one parent and the folder mimeType are read from q; any other term
        // is ignored, while Drive applies the whole query.
        Matcher nombre = Pattern.compile("name = '([^']*)'").matcher(q);
        Matcher padre = Pattern.compile("'([^']*)' in parents").matcher(q);
        boolean carpeta = q.contains("mimeType = 'application/vnd.google-apps.folder'");
        List<Archivo> res = new ArrayList<>();
        for (Archivo a : drive.values()) {
            if (nombre.find(0) && !a.nombre.equals(nombre.group(1))) continue;
            if (padre.find(0) && !padre.group(1).equals(a.padre)) continue;
            if (carpeta && !"application/vnd.google-apps.folder".equals(a.tipo)) continue;
            res.add(a);
        }
        Comparator<Archivo> c = Comparator.comparing((Archivo a) -> a.creado).thenComparing(a -> Long.parseLong(a.id.substring(1)));
        res.sort("createdTime desc".equals(orden) ? c.reversed() : c);
        List<String> files = new ArrayList<>();
        for (Archivo a : res) files.add(json(a));
        return "{\"files\":[" + String.join(",", files) + "]}";
    }

    private static String json(Archivo a) {
        // Only id, name and createdTime come back whatever fields asks for; Drive's default
        // metadata also has mimeType and kind.
        return "{\"id\":\"" + a.id + "\",\"name\":" + texto(a.nombre) + ",\"createdTime\":\"" + a.creado + "\"}";
    }

    /** A JSON string value (the app's names have no control characters). */
    private static String texto(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The string value of a top-level field of a small JSON object the app sends. */
    private static String campo(String json, String nombre) {
        Matcher m = Pattern.compile("\"" + nombre + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return "";
        StringBuilder sb = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\') { sb.append(c); continue; }
            char e = v.charAt(++i);
            switch (e) {
                case 'u': sb.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                default: sb.append(e); // \" \\ \/
            }
        }
        return sb.toString();
    }

    private static Map<String, String> consulta(String raw) {
        Map<String, String> m = new ConcurrentHashMap<>();
        if (raw == null) return m;
        for (String par : raw.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) m.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void responder(HttpExchange x, int codigo, byte[] cuerpo, String tipo) throws IOException {
        if (tipo != null) x.getResponseHeaders().set("Content-Type", tipo);
        x.sendResponseHeaders(codigo, cuerpo == null || cuerpo.length == 0 ? -1 : cuerpo.length);
        if (cuerpo != null && cuerpo.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(cuerpo); }
        x.close();
    }

    /** java -cp target/test-classes:target/classes standin.ServidorStandIn target/standin.p12 [apk versionCode versionName] */
    public static void main(String[] args) throws Exception {
        ServidorStandIn s = new ServidorStandIn(Path.of(args[0]), "standin".toCharArray());
        if (args.length >= 4) s.publicar(Integer.parseInt(args[2]), args[3], Path.of(args[1]));
        System.out.println("stand-in listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }
}
