// Stand-in for the app's backend: its socket.io server over TLS on port 3008 (netty-socketio, which speaks what
// the app's socket.io-client 1.0.0 speaks), keeping each driver's online state and position from the
// "driverList list" event and passing that event on to the other connected clients (as riders' apps see drivers).
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class Sockets {

    static SocketIOServer start(Store store, int port, String keyStoreFile, String password) throws IOException {
        Configuration config = new Configuration();
        config.setPort(port);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(keyStoreFile));
        config.setKeyStorePassword(password);
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("driverList list", Map.class, (client, data, ack) -> {
            synchronized (store) {
                ObjectNode driver = store.driver(String.valueOf(data.get("driver_id")));
                if (driver == null) {
                    return;
                }
                // type "login" / status "0" is online, "Logout" / "1" offline (as driverstatusupdate)
                driver.put("is_online", "0".equals(String.valueOf(data.get("status"))) ? "1" : "0");
                for (String key : new String[]{"latitude", "longitude", "bearing", "accuracy"}) {
                    driver.put(key, String.valueOf(data.get(key)));
                }
                System.out.println("driverList list: " + data);
                server.getBroadcastOperations().sendEvent("driverList list", client, data);
            }
        });
        server.start();
        return server;
    }
}
