package browserClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// Numbers, time pictures, byte-string replacement and the era lookup, called directly
public class NumbersAndPicturesTest
{
	private static ClientManager cm;

	@BeforeClass
	public static void start()
	{
		cm = new ClientManager();
	}

	private static NUM_TYPE num(String text)
	{
		NUM_TYPE n = new NUM_TYPE(cm);
		n.num_4_a_std(text);
		return n;
	}

	@Test
	public void numbers()
	{
		// a negative number beyond the int range gives 0 as an int and stays negative
		NUM_TYPE big = num("-3000000000");
		assertEquals(0, big.NUM_2_LONG());
		assertTrue(big.num_is_neg());
		// LOG of 1e40 goes through the conversion to double
		assertEquals(40 * Math.log(10), NUM_TYPE.eval_op_log(num("1" + "0000000000000000000000000000000000000000")).to_double(), 1e-9);
	}

	@Test
	public void timePictures()
	{
		int t = 9 * 3600 + 5 * 60;
		assertEquals("09:05:00", cm.getDisplayConvertor().time_2_a(null, 100, t, ""));
		assertEquals("09:05 P", cm.getDisplayConvertor().time_2_a(null, 100, t, "HH:MM P"));
		assertEquals("09:05 H", cm.getDisplayConvertor().time_2_a(null, 100, t, "HH:MM H"));
	}

	@Test
	public void replaceAndEra()
	{
		// the blanks that pad a short replacement stay in the replaced place
		assertEquals("aX  ef", cm.getUtilStrByteMode().repB("abcdef", "X", 2, 3));
		assertEquals("aX  ef", cm.getUtilStrByteMode().repC("abcdef", "X", 2, 3));
		// with no era form to compare, no era's start year is found
		assertEquals(0, cm.getUtilDateJpn().date_jpn_yr_4_a("H", 0));
	}
}
