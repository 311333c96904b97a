package standin;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

/** Runs the stand-in server over a fresh data folder for one test, pointing the settings at it. */
public class ServerRule extends ExternalResource
{
  private final TemporaryFolder data = new TemporaryFolder();
  private StandInServer server;

  @Override
  protected void before() throws Throwable
  {
    data.create();
    server = new StandInServer(data.getRoot());
    server.start();
    System.setProperty("velteno.termsServerUrl", server.getBaseUrl());
    System.setProperty("velteno.offersServerUrl", server.getBaseUrl());
  }

  @Override
  protected void after()
  {
    System.clearProperty("velteno.termsServerUrl");
    System.clearProperty("velteno.offersServerUrl");
    server.stop();
    data.delete();
  }

  /** Serves the text at that path of the data folder. */
  public void serve(String path, String text) throws Exception
  {
    File file = new File(data.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /** Serves a copy of the files of that folder. */
  public void serveCopyOf(String folder) throws Exception
  {
    Path source = Paths.get(folder);
    try (Stream<Path> files = Files.walk(source))
    {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
      {
        Path target = data.getRoot().toPath().resolve(source.relativize(file).toString());
        Files.createDirectories(target.getParent());
        Files.copy(file, target);
      }
    }
  }

  /** Points the settings at a port where nothing listens. */
  public void down()
  {
    System.setProperty("velteno.termsServerUrl", "http://127.0.0.1:9");
    System.setProperty("velteno.offersServerUrl", "http://127.0.0.1:9");
  }

  public String baseUrl()
  {
    return server.getBaseUrl();
  }

  public List<String> requests()
  {
    return server.getRequests();
  }
}
