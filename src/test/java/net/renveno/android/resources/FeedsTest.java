/*
 * Robolectric tests that register an XML feed and a JSON feed with a CResourceManager and read
 * single values from them through path expressions that start with the feed's id in brackets, such
 * as [@StationsXML]/stations/station[1]/name. feed() builds the small XML element that describes a
 * feed, and load() registers both feeds under the ids the paths use. The tests check reading from
 * a live server, falling back to the copy stored by an earlier load once the server is gone, and a
 * first load that got nothing being tried again later.
 */
package net.renveno.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    final Context m_cContext = RuntimeEnvironment.getApplication();

    /**
     * strPath is pasted into a single-quoted attribute as is, so it must not contain a single
     * quote or other XML-special characters, or parseText throws.
     */
    static Element feed(String strElement, String strPath) throws Exception {
        return DocumentHelper.parseText("<" + strElement + " autoUpdateContent='YES' path='" + strPath + "'/>").getRootElement();
    }

    /**
     * Each call makes a fresh manager with the same context and name "test". The later tests
     * depend on such a manager finding the copy that an earlier one stored.
     */
    CResourceManager load(String strStations, String strForecast) throws Exception {
        CResourceManager resources = new CResourceManager(m_cContext, "test");
        resources.addRSSResource("StationsXML", feed("RSSFeed", strStations));
        resources.addJSONResource("IDJPrognose", feed("JSONFeed", strForecast));
        return resources;
    }

    @Test
    public void feedsAreReadFromTheConsoleThroughTheSetting() throws Exception {
        CResourceManager resources = load("https://console.example/contentmanager/pollen/stations.xml",
                "https://console.example/contentmanager/pollen/prognose.json?lang=de");

        assertEquals("Basel", resources.getStrAttributeValue("[@StationsXML]/stations/station[1]/name", "", 0));
        assertEquals("PZH", resources.getStrAttributeValue("[@StationsXML]/stations/station[15]/code", "", 0));
        // The first forecast day is expected to carry today's local midnight in Unix seconds,
        // compared as a decimal string. The JSON array is indexed from 0 as a path step of its
        // own, while the XML path uses XPath's 1-based station[n].
        long lToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(Long.toString(lToday), resources.getStrAttributeValue("[@IDJPrognose]/st/PBS/prognose_complete/[0]/date", "", 0));
        assertEquals(8, resources.getIntAttributeValue("[@IDJPrognose]/st/PBS/pmv", 0, 0));
    }

    @Test
    public void feedsFallBackToTheirCachedCopyWhenTheServerIsDown() throws Exception {
        // Port 0 lets the system pick a free port, and strBase reads that port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stations.xml", exchange -> {
            byte[] aBody = "<stations><station><code>PBE</code><name>Bern</name></station></stations>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, aBody.length);
            exchange.getResponseBody().write(aBody);
            exchange.close();
        });
        server.createContext("/prognose.json", exchange -> {
            byte[] aBody = "{\"st\":{\"PBE\":{\"pmv\":{\"betu\":3}}}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, aBody.length);
            exchange.getResponseBody().write(aBody);
            exchange.close();
        });
        server.start();
        String strBase = "http://localhost:" + server.getAddress().getPort();
        // This first load runs while the server is up and stores a copy of each feed. The server
        // is stopped straight after, so the load below can only succeed from those copies.
        load(strBase + "/stations.xml", strBase + "/prognose.json");
        server.stop(0);

        CResourceManager resources = load(strBase + "/stations.xml", strBase + "/prognose.json");

        assertEquals("Bern", resources.getStrAttributeValue("[@StationsXML]/stations/station[1]/name", "", 0));
        assertEquals("3", resources.getStrAttributeValue("[@IDJPrognose]/st/PBE/pmv/betu", "", 0));
    }

    @Test
    public void aFailedFirstLoadIsTriedAgainAndContentThatDoesNotParseLeavesTheCachedCopy() throws Exception {
        // A one-element array lets the handler lambda see each body the test sets between
        // requests.
        String[] aBody = { "" };
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stations.xml", exchange -> {
            byte[] aData = aBody[0].getBytes(StandardCharsets.UTF_8);
            // With the JDK server a length of -1 means no body, whereas 0 would switch to chunked
            // encoding.
            exchange.sendResponseHeaders(200, aData.length == 0 ? -1 : aData.length);
            exchange.getResponseBody().write(aData);
            exchange.close();
        });
        server.start();
        String strUrl = "http://localhost:" + server.getAddress().getPort() + "/stations.xml";
        CResourceManager resources = new CResourceManager(m_cContext, "test");
        RRSSData stations = (RRSSData) resources.addRSSResource("StationsXML", feed("RSSFeed", strUrl));
        // The first download gets an empty body, so there are no station nodes and the call gives
        // null.
        assertNull(stations.getXPathNodes("[@StationsXML]/stations/station"));

        aBody[0] = "<stations><station><code>PBE</code><name>Bern</name></station></stations>";
        // Asking the same object again after the server starts serving a station yields one node,
        // so the failed first load is retried on demand.
        assertEquals(1, stations.getXPathNodes("[@StationsXML]/stations/station").size());

        aBody[0] = "<stations><station>";
        // Truncated XML does not parse, so the reload reports false. The offline manager below
        // still reads Bern, which shows the bad body did not replace the stored copy.
        assertFalse(stations.redownloadAndLoadContent());
        server.stop(0);
        CResourceManager offline = new CResourceManager(m_cContext, "test");
        offline.addRSSResource("StationsXML", feed("RSSFeed", strUrl));
        assertEquals("Bern", offline.getStrAttributeValue("[@StationsXML]/stations/station[1]/name", "", 0));
    }
}
