// Stand-in for the renveno console (https://console.example/contentmanager/pollen/...) and its push
// server (https://push.example/fcw/token), which can't be had here. Run as a single source file:
//     java stubs/console/Console.java
// HTTPS on 443 for both hosts, with the self-signed certificate console.p12 (made by stubs/console/start).
// It serves the feeds from the data files beside it, computes the forecast around the current day,
// keeps the notification scheme per token, takes the app-open event and the C2DM token, and logs every
// request as one line to standard output.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Console {
    static final String BASE = "/contentmanager/pollen/";
    static final long DAY = 24 * 3600;
    static Path s_pData;
    static Properties s_pForecast = new Properties();
    static final Map<String, String> s_mSchemes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        Path pHere = Path.of(args.length > 0 ? args[0] : "stubs/console");
        s_pData = pHere.resolve("data");
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(s_pData.resolve("forecast.properties").toFile()), StandardCharsets.UTF_8)) {
            s_pForecast.load(reader);
        }

        KeyStore ksKeys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(pHere.resolve("console.p12").toFile())) {
            ksKeys.load(in, "console".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ksKeys, "console".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer console = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        console.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        console.createContext("/", Console::handle);
        console.start();
        System.out.println("console: listening on 443 (console.example, push.example)");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String strPath = exchange.getRequestURI().getPath();
        String strQuery = exchange.getRequestURI().getRawQuery();
        String strBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + strPath
                + (strQuery != null ? "?" + strQuery : "") + (strBody.isEmpty() ? "" : " " + strBody));
        System.out.flush();
        try {
            if (strPath.equals("/fcw/token") || strPath.equals(BASE + "trackapplicationopen")) {
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (strPath.equals(BASE + "sendnotificationsscheme")) {
                Matcher mToken = Pattern.compile("\"Token\"\\s*:\\s*\"([^\"]*)\"").matcher(strBody);
                int iScheme = strBody.indexOf("\"Scheme\"");
                if (!mToken.find() || iScheme < 0) {
                    send(exchange, 400, "text/plain", "no Token or Scheme".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String strScheme = strBody.substring(strBody.indexOf(':', iScheme) + 1, strBody.lastIndexOf('}')).trim();
                s_mSchemes.put(mToken.group(1), strScheme);
                send(exchange, 200, "application/json", "{\"Result\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
            } else if (strPath.equals(BASE + "getnotificationsscheme")) {
                String strScheme = s_mSchemes.get(queryValue(strQuery, "token"));
                send(exchange, 200, "application/json", (strScheme != null ? strScheme : "null").getBytes(StandardCharsets.UTF_8));
            } else if (strPath.startsWith(BASE)) {
                String strFile = strPath.substring(BASE.length());
                boolean bPreview = strFile.startsWith("preview/");
                strFile = strFile.replaceFirst("^preview/", "").replaceFirst("^images/", "");
                if (strFile.equals("prognose.json")) {
                    String strLanguage = queryValue(strQuery, "lang");
                    send(exchange, 200, "application/json", forecast(strLanguage != null ? strLanguage : "de", bPreview).getBytes(StandardCharsets.UTF_8));
                } else if (!strFile.contains("/") && Files.isRegularFile(s_pData.resolve(strFile))) {
                    send(exchange, 200, strFile.endsWith(".png") ? "image/png" : "application/xml", Files.readAllBytes(s_pData.resolve(strFile)));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static String queryValue(String strQuery, String strKey) {
        if (strQuery == null) return null;
        for (String strPair : strQuery.split("&")) {
            int i = strPair.indexOf('=');
            if (i > 0 && strPair.substring(0, i).equals(strKey)) return URLDecoder.decode(strPair.substring(i + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static void send(HttpExchange exchange, int iStatus, String strType, byte[] aBody) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", strType + (strType.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(iStatus, aBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(aBody);
        }
    }

    // The forecast in the shape the app reads, its time stamps (Unix seconds) around the current day
    static String forecast(String strLanguage, boolean bPreview) {
        long lToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        String[] aPlants = s_pForecast.getProperty("plants").trim().split("\\s+");
        StringBuilder sb = new StringBuilder("{\"st\":{");
        boolean bFirst = true;
        for (String strKey : s_pForecast.stringPropertyNames().stream().sorted().toList()) {
            if (!strKey.startsWith("station.")) continue;
            String[] aDays = s_pForecast.getProperty(strKey).trim().split("\\s+");
            sb.append(bFirst ? "" : ",").append('"').append(strKey.substring(8)).append("\":{");
            bFirst = false;
            sb.append("\"pmv\":").append(levels(aPlants, aDays[0]));
            sb.append(",\"pma\":{\"values\":").append(levels(aPlants, aDays[1])).append('}');
            sb.append(",\"prognose_complete\":[");
            for (int iDay = 1; iDay < aDays.length; iDay++) {
                int iMax = aDays[iDay].chars().map(c -> c - '0').max().orElse(0);
                sb.append(iDay > 1 ? "," : "").append("{\"date\":").append(lToday + (iDay - 1) * DAY)
                        .append(",\"maximalbelastung\":").append(iMax).append(",\"values\":").append(levels(aPlants, aDays[iDay])).append('}');
            }
            sb.append(']');
            // forecast periods: from 00:00 the forecast for today, from 12:00 the one for tomorrow
            sb.append(",\"pp\":[");
            long[] aFrom = { lToday, lToday + DAY / 2, lToday + DAY + DAY / 2 };
            for (int i = 0; i < aFrom.length; i++) {
                sb.append(i > 0 ? "," : "").append("{\"for\":").append(aFrom[i]).append(",\"dsp\":").append(lToday + i * DAY + DAY / 2).append('}');
            }
            sb.append("],\"pmv_dates\":{\"from\":").append(lToday - DAY).append(",\"to\":").append(lToday).append("}}");
        }
        sb.append("},\"pollenforecast\":{");
        String[] aTexts = { "forecastText", "hintTitle", "hintText" };
        for (int i = 0; i < aTexts.length; i++) {
            String strText = s_pForecast.getProperty(strLanguage + "." + aTexts[i], s_pForecast.getProperty("de." + aTexts[i]));
            if (bPreview && i == 0) strText = s_pForecast.getProperty("preview") + " " + strText;
            sb.append(i > 0 ? "," : "").append('"').append(aTexts[i]).append("\":\"").append(strText.replace("\"", "\\\"")).append('"');
        }
        return sb.append("}}").toString();
    }

    static String levels(String[] aPlants, String strDigits) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < aPlants.length; i++) {
            sb.append(i > 0 ? "," : "").append('"').append(aPlants[i]).append("\":").append(strDigits.charAt(i));
        }
        return sb.append('}').toString();
    }
}
