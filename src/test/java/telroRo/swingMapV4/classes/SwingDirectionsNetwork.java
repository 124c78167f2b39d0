package telroRo.swingMapV4.classes;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The device's network as the launcher and the tests set it: requests for the directions service's
 * host (which can't be reached here) go to the server given by the setting swing.directionsUrl
 * (e.g. http://127.0.0.1:8765, the sync server stand-in, which answers its path), with the same path
 * and query; every other https request goes out as before. The app's code keeps its URL.
 */
public final class SwingDirectionsNetwork {

    private static final String HOST = "maps.googleapis.com";

    private SwingDirectionsNetwork() {
    }

    /** Sends the directions host's requests to this server (no setting: the network is left as it is). */
    public static void route(final String server) throws MalformedURLException {
        if (server == null || server.isEmpty()) {
            return;
        }
        // A URL made before the change keeps the JVM's own https handler, which others then use.
        final URL plain = new URL("https://" + HOST + "/");
        final URLStreamHandler https = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return target(url).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                return target(url).openConnection(proxy);
            }

            private URL target(URL url) throws MalformedURLException {
                return HOST.equalsIgnoreCase(url.getHost()) ? new URL(server.replaceAll("/+$", "") + url.getFile())
                        : new URL(plain, url.toExternalForm());
            }
        };
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? https : null);
        } catch (Error alreadySet) {
            // set once per JVM
        }
    }
}
