// The stand-in MongoDB: mongo-java-server's in-memory backend on 127.0.0.1 at the port given as args[0].
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {
    public static void main(String[] args) throws InterruptedException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", Integer.parseInt(args[0]));
        System.out.println("[mongo] ready on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
