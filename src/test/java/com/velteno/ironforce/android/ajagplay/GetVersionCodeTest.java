/*
 * Captures what the version tool prints and checks it is the version string followed by the
 * platform's line separator.
 */
package com.velteno.ironforce.android.ajagplay;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

public class GetVersionCodeTest
{
  @Test
  public void printsTheVersion()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try
    {
      // The original stream is restored in finally, so a throwing main cannot leave later tests
      // writing into the buffer.
      GetVersionCode.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    assertEquals("2.4.1" + System.lineSeparator(), printed.toString());
  }
}
