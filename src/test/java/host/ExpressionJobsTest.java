package host;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

import com.gargoylesoftware.htmlunit.html.HtmlInput;

// Expression functions through the page, under a Japanese default locale
public class ExpressionJobsTest
{
	@Test
	public void expressionFunctions() throws Exception
	{
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		Runner r = Runner.open(new File("src/test/resources/apps/exprfuncs"));
		try
		{
			// F2 on TXT: R_GET = EditGet() reads the text being edited, EditSet('XYZ') replaces it
			((HtmlInput) r.page().getElementsByName("TXT").get(0)).setValueAttribute("typed");
			r.key("TXT", 113);
			assertEquals("typed", r.value("R_GET"));
			assertEquals("XYZ", r.value("TXT"));

			// click on GO: CallJS, the window and control properties, the last click, SetCrsr, the date names
			r.page().executeJavaScript("document.getElementsByName('GO')[0].addEventListener('mousedown', function (e) { window.seenX = e.clientX; window.seenCX = e.clientX - this.offsetLeft; })");
			r.click("GO");
			assertEquals("ab!", r.value("R_JS"));
			assertEquals(js(r, "window.innerWidth"), r.value("R_WIN").trim());
			assertEquals(js(r, "document.getElementsByName('TXT')[0].offsetLeft"), r.value("R_LEFT").trim());
			assertEquals(js(r, "window.seenX"), r.value("R_WX").trim());
			assertEquals(js(r, "window.seenCX"), r.value("R_CX").trim());
			assertEquals("GO", r.value("R_CN").trim());
			assertEquals("1", r.value("R_CRS"));
			assertEquals("pointer", js(r, "document.body.style.cursor"));
			assertEquals("Friday    December", r.value("R_DATE").trim());

			// NULL_D() gives a null date and the handler goes on; SOUNDX, CHKDGT mode 1, CRC-16 (low byte first)
			assertEquals("1", r.value("R_NULD"));
			assertEquals("R163", r.value("R_SND").trim());
			assertEquals("5", r.value("R_CHK").trim());
			assertEquals("\u003D\u00BB", r.value("R_CRC").trim());

			// the Japanese functions, and one of them on a null date
			assertEquals("金曜日12月日曜日令和ABａｂカ゛ア", r.value("R_JPN").trim());
			assertEquals("8", r.value("R_JYEAR").trim());
			assertEquals("1", r.value("R_NUL"));
		}
		finally
		{
			r.close();
			Locale.setDefault(before);
		}
	}

	private static String js(Runner r, String expr)
	{
		Object o = r.page().executeJavaScript(expr).getJavaScriptResult();
		return o instanceof Number ? String.valueOf(((Number) o).intValue()) : String.valueOf(o);
	}
}
