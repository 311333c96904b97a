/* Stand-in for the game's servers (terms configuration, offers feed and images, conversion
 * tracker), which can't be had here: a plain HTTP server on loopback that serves the files of a
 * data folder by request path and logs every request. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request for /a/b/c is answered with the first file found among a/b/c, a/b/c.json, a/b,
 * a/b.json, a and a.json under the data folder, so one file can answer a whole family of paths;
 * with none, 404. In .json files, ${server} stands for this server's base URL.
 */
public class StandInServer
{
  private final File dataDir;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  private HttpServer server;

  public StandInServer(File dataDir)
  {
    this.dataDir = dataDir;
  }

  public void start() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public void stop()
  {
    server.stop(0);
  }

  /** For example http://127.0.0.1:41234 */
  public String getBaseUrl()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Each request as "GET /path?query [Accept-Language: xx]". */
  public List<String> getRequests()
  {
    return new ArrayList<String>(requests);
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
    String query = exchange.getRequestURI().getRawQuery();
    String request = exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : "")
        + " [Accept-Language: " + exchange.getRequestHeaders().getFirst("Accept-Language") + "]";
    requests.add(request);
    File file = find(path);
    System.out.println("SERVER " + request + " -> " + (file != null ? file.getName() : "404"));
    byte[] body = file != null ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
    if (file != null && file.getName().endsWith(".json"))
    {
      body = new String(body, StandardCharsets.UTF_8).replace("${server}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", file == null ? "text/plain"
        : file.getName().endsWith(".json") ? "application/json" : file.getName().endsWith(".png") ? "image/png" : "text/plain");
    exchange.sendResponseHeaders(file != null ? 200 : 404, body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }

  private File find(String path)
  {
    String candidate = path.replaceAll("^/+|/+$", "");
    while (!candidate.isEmpty() && !candidate.contains(".."))
    {
      for (String name : new String[] { candidate, candidate + ".json" })
      {
        File file = new File(dataDir, name);
        if (file.isFile())
        {
          return file;
        }
      }
      int slash = candidate.lastIndexOf('/');
      candidate = slash < 0 ? "" : candidate.substring(0, slash);
    }
    return null;
  }
}
