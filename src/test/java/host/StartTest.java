package host;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class StartTest
{
	/** The start: server stand-in, page, applet init and load show the sample application's first record. */
	@Test
	public void showsTheFirstRecordOfTheSampleApplication() throws Exception
	{
		Runner r = Runner.open(new File("stubs/app"));
		try
		{
			// the page's HTML leaves these unset: the applet sets them from record 1
			assertEquals("1", r.value("PAID"));
			assertEquals("H", r.value("PRIORITY"));
			assertEquals("Open", r.value("STATUS"));
			assertEquals("Alice", r.value("NAME"));
		}
		finally
		{
			r.close();
		}
	}
}
