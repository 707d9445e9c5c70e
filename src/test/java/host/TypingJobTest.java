package host;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

// Job 2 of issue 8: typing into text controls through the page
public class TypingJobTest
{
	@Test
	public void pictureConvertsRecomputesAndRefuses() throws Exception
	{
		Runner r = Runner.open(new File("src/test/resources/apps/typing"));
		try
		{
			// accepted: converted by the picture, the dependent field recomputed and shown
			r.type("NAME", "bob");
			assertEquals("BOB", r.value("NAME"));
			r.type("QTY", "12");
			assertEquals("24", r.value("TOTAL"));
			assertEquals("12", r.value("QTYSHOWN"));
			r.type("BORN", "3/4/2001");
			assertEquals("03/04/2001", r.value("BORN"));
			r.type("AT", "9:5");
			assertEquals("09:05:00", r.value("AT"));

			// refused: the message on the status line, the old value back, nothing recomputed
			String[][] refused = { { "QTY", "abc", "12", "Invalid number" },
				{ "QTY", "500", "12", "Value out of range. Valid range: 1-100" },
				{ "BORN", "32/13/2001", "03/04/2001", "Invalid date" },
				{ "AT", "25:99:00", "09:05:00", "Invalid time" } };
			for (int i = 0; i < refused.length; i++)
			{
				r.type(refused[i][0], refused[i][1]);
				assertEquals(refused[i][2], r.value(refused[i][0]));
				assertEquals(refused[i][3], r.status());
			}
			assertEquals("24", r.value("TOTAL"));
		}
		finally
		{
			r.close();
		}
	}
}
