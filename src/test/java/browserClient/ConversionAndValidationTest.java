package browserClient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Display dates read back by DisplayConvertor where no typed value on the page reaches them
public class ConversionAndValidationTest
{
	@Test(timeout = 10000)
	public void shortFieldsAndHebrewPlaces()
	{
		ClientManager cm = new ClientManager();
		DisplayConvertor dc = cm.getDisplayConvertor();
		PIC dmy = new PIC("##/##/####", 'D', cm);
		int april3 = dc.date_4_calender(2001, 4, 3, 0, false);

		// a date handed over as text (an alpha argument of an event) with a two-digit year
		assertEquals(dc.disp2mg("03/04/2001", "", dmy), dc.disp2mg("03/04/01", "", dmy));

		// a range bound of a year-first picture whose day has one digit
		PIC ymd = new PIC("YYYY/MM/DD", 'D', cm);
		assertEquals(april3, dc.a_2_date_pic("2001/4/3", ymd, ymd.getMask()));

		// the 'L' place of a Hebrew picture is read over, not waited on
		PIC withL = new PIC("##/##/#### L", 'D', cm);
		char[] mask = withL.getMask().toCharArray();
		mask[11] = '\u0013';
		assertEquals(april3, dc.a_2_date_pic_datemode("03/04/2001 x".toCharArray(), 12, withL, mask, false));
	}
}
