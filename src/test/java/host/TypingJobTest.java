package host;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;
import org.junit.Test;

// Typing into text controls through the page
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

	@Test
	public void otherPicturesAndRanges() throws Exception
	{
		Runner r = Runner.open(new File("src/test/resources/apps/typing"));
		try
		{
			// AMPM shows AT's time with a marker: 12 am is just after midnight
			r.type("AMPM", "12:30am");
			assertEquals("00:30:00", r.value("AT"));
			assertEquals("12:30am", r.value("AMPM"));
			// BORN by day of year: without a month, the last of a leap year, day 60 of one with its month
			r.type("DOY", "2001/045");
			assertEquals("14/02/2001", r.value("BORN"));
			r.type("DOY", "2000/366");
			assertEquals("31/12/2000", r.value("BORN"));
			r.type("DOYM", "2000/02/060");
			assertEquals("29/02/2000", r.value("BORN"));
			// a range written with two-digit years
			r.type("NOUGHTS", "3/4/2001");
			assertEquals("03/04/2001", r.value("BORN"));
			r.type("NOUGHTS", "3/4/2011");
			assertEquals("Value out of range. Valid range: 01/01/00-31/12/09", r.status());
			// a positive number in a padded picture that allows a sign
			r.type("SIGNED", "5.25");
			assertEquals("***5.25", r.value("SIGNED"));
		}
		finally
		{
			r.close();
		}
	}

	@Test
	public void eraNameLeftOff() throws Exception
	{
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		Runner r = null;
		try
		{
			r = Runner.open(new File("src/test/resources/apps/typing"));
			// a missing era name is the blank one, whose years count from year 1
			r.type("ERA", "12/03/04");
			assertEquals("04/03/0012", r.value("BORN"));
		}
		finally
		{
			if (r != null)
				r.close();
			Locale.setDefault(before);
		}
	}
}
