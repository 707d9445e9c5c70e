// Stand-in for the application server (web server plus requester) that delivers the applet's page and
// answers its XML requests. It serves the page (stubs/page/page.html with the application's form HTML),
// the applet archive and the application's files, and answers the client's POSTs plainly: records that a
// `trans` commit carries are kept and served again for chunk fetches (1013-1016), an `evaluate` gets a
// `result` computed from the expression's bytes, a task exit (14, 340) gets an `abort`, an openurl or
// call (execoper) gets the application's document of that name, anything else an empty reply.
// The business logic of the real server is not rebuilt.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer
{
	static final String HEAD = "<xml id=\"MGDATA\">";
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
	private static final Pattern COMMAND = Pattern.compile("<command ([^>]*?)/>");
	private static final Pattern DATAVIEW = Pattern.compile("<dataview ([^>]*)>(.*?)</dataview>", Pattern.DOTALL);
	private static final Pattern REC = Pattern.compile("<rec ([^>]*?)/>");

	private final File appDir;
	private final HttpServer http;
	private final List requests = Collections.synchronizedList(new ArrayList());
	private final Map records = new HashMap();   // task id -> List of {id, val, flags}
	private final String app;                     // all of the application's documents, decoded
	private final boolean scrambled;              // replies are column-scrambled (xml.md 1.1)
	private final String requester;               // the path of the application's <httpreq val>

	public AppServer(File appDir, int port) throws IOException
	{
		this.appDir = appDir;
		String init = read("init.xml").trim();
		scrambled = init.charAt(0) != '<' && init.charAt(0) != ';';
		StringBuilder all = new StringBuilder(decode(init));
		for (File f : appDir.listFiles())
			if (f.getName().endsWith(".xml") && !f.getName().equals("init.xml"))
				all.append(read(f.getName()));
		app = all.toString();
		Matcher req = Pattern.compile("<httpreq val=\"(?:https?://[^/]*)?/?([^\"]*)\"").matcher(app);
		requester = req.find() ? "/" + req.group(1) : null;
		Matcher dv = DATAVIEW.matcher(app);
		while (dv.find())
			for (Matcher rec = REC.matcher(dv.group(2)); rec.find(); )
				keep((String) attrs(dv.group(1)).get("taskid"), attrs(rec.group(1)), 'u');
		for (Object recs : records.values())   // each task's table in the order of its record ids
			((List) recs).sort(Comparator.comparingInt(r -> Integer.parseInt(((String[]) r)[0])));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port()
	{
		return http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	/** The decoded DATA of every POST received (an empty string for a close-session call). */
	public List requests()
	{
		return requests;
	}

	/** An application file; an XML document loses its leading comment (the client's parser takes no comments). */
	private String read(String name) throws IOException
	{
		String s = new String(Files.readAllBytes(new File(appDir, name).toPath()), StandardCharsets.UTF_8);
		return name.endsWith(".xml") && s.startsWith("<!--") ? s.substring(s.indexOf("-->") + 3).trim() : s;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
		byte[] body;
		try
		{
			if (ex.getRequestMethod().equals("POST") && path.equals(requester))
				body = answer(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/") || path.equals("/page.html"))
			{
				String form = query != null && query.startsWith("form=") ? query.substring(5).split("&")[0] : "form";
				String page = new String(Files.readAllBytes(new File("stubs/page/page.html").toPath()), StandardCharsets.UTF_8);
				body = page.replace("<!--FORM-->", read(form + ".html")).getBytes(StandardCharsets.UTF_8);
			}
			else if (path.equals("/browserClient.jar"))
				body = Files.readAllBytes(new File("target/browserClient.jar").toPath());
			else if (path.startsWith("/app/"))
				body = path.endsWith(".xml") ? read(path.substring(5)).getBytes(StandardCharsets.UTF_8)
					: Files.readAllBytes(new File(appDir, path.substring(5)).toPath());
			else if (ex.getRequestMethod().equals("GET"))
				body = Files.readAllBytes(new File("stubs/page", path.substring(1)).toPath());
			else
				throw new IOException(path);
		}
		catch (IOException | RuntimeException e)
		{
			if (e instanceof RuntimeException)
				e.printStackTrace();   // the HTTP server would swallow it
			ex.sendResponseHeaders(e instanceof IOException ? 404 : 500, -1);
			ex.close();
			return;
		}
		String type = path.endsWith(".jar") ? "application/java-archive" : path.endsWith(".js") ? "application/javascript"
			: path.endsWith(".css") ? "text/css" : path.endsWith(".xml") || ex.getRequestMethod().equals("POST") ? "text/plain" : "text/html";
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	// The client's request (xml.md 3) and the reply (xml.md 2 and 4) ------------------------------------

	private String answer(String form) throws IOException
	{
		String data = "";
		for (String pair : form.split("&"))
			if (pair.startsWith("DATA="))
				data = decode(URLDecoder.decode(pair.substring(5), "UTF-8"));
		requests.add(data);
		StringBuilder reply = new StringBuilder();
		Matcher cmd = COMMAND.matcher(data);
		List cmds = new ArrayList();
		while (cmd.find())
			cmds.add(attrs(cmd.group(1)));
		for (Object o : cmds)
			if ("trans".equals(((Map) o).get("type")))
				commit(data, (String) ((Map) o).get("taskid"));
		for (Object o : cmds)
		{
			Map c = (Map) o;
			String type = (String) c.get("type"), task = (String) c.get("taskid");
			if (type.equals("event"))
			{
				int event = Integer.parseInt((String) c.get("magicevent"));
				if (event == 14 || event == 340)
					reply.append("<command type=\"abort\" taskid=\"").append(task).append("\"/>\n");
				else if (event >= 1013 && event <= 1016)
					reply.append(chunk(task, event, currRec(data, task)));
			}
			else if (type.equals("evaluate"))
				reply.append(result(data, task, (String) c.get("expidx"), (String) c.get("exptype")));
			else if (type.equals("openurl") || type.equals("execoper"))
			{
				String name = (String) c.get(type.equals("openurl") ? "object" : "operidx");
				if (name != null && new File(appDir, name + ".xml").exists())
				{
					String doc = read(name + ".xml").trim();
					reply.append(doc, doc.indexOf('>') + 1, doc.lastIndexOf("</xml>"));
				}
			}
		}
		return HEAD + (scrambled ? scramble("\n" + reply) : reply.toString()) + "</xml>";   // never scramble an empty text
	}

	private static Map attrs(String s)
	{
		Map m = new HashMap();
		for (Matcher a = ATTR.matcher(s); a.find(); )
			m.put(a.group(1), a.group(2));
		return m;
	}

	private static String currRec(String data, String task)
	{
		for (Matcher dv = DATAVIEW.matcher(data); dv.find(); )
			if (task.equals(attrs(dv.group(1)).get("taskid")))
				return (String) attrs(dv.group(1)).get("curr_rec");
		return null;
	}

	// Records --------------------------------------------------------------------------------------------

	private synchronized void keep(String task, Map rec, char mode)
	{
		List recs = (List) records.get(task);
		if (recs == null)
			records.put(task, recs = new ArrayList());
		int at = indexOf(recs, (String) rec.get("id"));
		if (mode == 'd')
		{
			if (at >= 0)
				recs.remove(at);
			return;
		}
		StringBuilder flags = new StringBuilder((String) rec.get("flags"));
		for (int i = 0; i < flags.length(); i++)   // keep the null bit only
			flags.setCharAt(i, (Character.digit(flags.charAt(i), 32) & 1) == 1 ? '1' : '0');
		String[] r = {(String) rec.get("id"), (String) rec.get("val"), flags.toString()};
		if (at >= 0)
			recs.set(at, r);
		else
		{
			int after = rec.get("add_after") != null ? indexOf(recs, (String) rec.get("add_after")) : recs.size() - 1;
			recs.add(after + 1, r);
		}
	}

	private static int indexOf(List recs, String id)
	{
		for (int i = 0; i < recs.size(); i++)
			if (((String[]) recs.get(i))[0].equals(id))
				return i;
		return -1;
	}

	private void commit(String data, String task)
	{
		for (Matcher dv = DATAVIEW.matcher(data); dv.find(); )
			if (task.equals(attrs(dv.group(1)).get("taskid")))
				for (Matcher rec = REC.matcher(dv.group(2)); rec.find(); )
				{
					Map r = attrs(rec.group(1));
					String mode = (String) r.get("mode");
					if (mode != null && "iud".indexOf(mode.charAt(0)) >= 0)
						keep(task, r, mode.charAt(0));
				}
	}

	/** 1013 top, 1014 bottom: the whole table, replacing the client's view; 1015 previous: the records before the
	 *  current one; 1016 next: after it. */
	private synchronized String chunk(String task, int event, String curr)
	{
		List recs = (List) records.get(task);
		if (recs == null)
			recs = new ArrayList();
		int at = curr == null ? -1 : indexOf(recs, curr);
		StringBuilder sb = new StringBuilder("<dataview taskid=\"" + task + "\"");
		List send = new ArrayList();
		if (event == 1015)
		{
			sb.append(" include_first=\"1\" insert_at=\"B\"");
			for (int i = Math.max(at, 0) - 1; i >= 0; i--)
				send.add(recs.get(i));
		}
		else if (event == 1016)
		{
			sb.append(" include_last=\"1\"");
			send.addAll(recs.subList(at + 1, recs.size()));
		}
		else
		{
			sb.append(" include_first=\"1\" include_last=\"1\" invalidate=\"1\"");
			send.addAll(recs);
		}
		sb.append(">\n");
		for (Object o : send)
		{
			String[] r = (String[]) o;
			sb.append("<rec id=\"").append(r[0]).append("\" val=\"").append(r[1]).append("\" flags=\"").append(r[2]).append("\"/>\n");
		}
		return sb.append("</dataview>\n").toString();
	}

	// Expressions (xml.md 2.4): evaluated plainly on the current record --------------------------------

	private String result(String data, String task, String expId, String expType)
	{
		Object v = null;
		try
		{
			String t = taskXml(task);
			Matcher exp = Pattern.compile("<exp id=\"" + expId + "\" val=\"(\\w*)\"").matcher(t);
			if (exp.find())
				v = new Eval(exp.group(1), fields(data, task, t)).next();
		}
		catch (RuntimeException e)
		{
			v = null;   // an operator this stand-in does not know
		}
		char attr = expType.charAt(0);
		if (v == null)
			return "<command type=\"result\" null=\"1\" attr=\"" + attr + "\"/>\n";
		String val = v instanceof BigDecimal ? num((BigDecimal) v) : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : special((String) v);
		return "<command type=\"result\" val=\"" + val + "\" attr=\"" + attr + "\"/>\n";
	}

	/** The task's own part of the application's XML (up to its first subtask). */
	private String taskXml(String task)
	{
		int at = app.indexOf("<task taskid=\"" + task + "\"");
		int end = app.indexOf("<task ", at + 1);
		return app.substring(at, end < 0 ? app.length() : end);
	}

	/** The current record's field values (xml.md 2.5), by the task's field headers. */
	private List fields(String data, String task, String t)
	{
		String val = null;
		for (Matcher dv = DATAVIEW.matcher(data); dv.find(); )
			if (task.equals(attrs(dv.group(1)).get("taskid")))
				for (Matcher rec = REC.matcher(dv.group(2)); rec.find(); )
					if ("1".equals(attrs(rec.group(1)).get("curr_rec")))
						val = (String) attrs(rec.group(1)).get("val");
		Matcher env = Pattern.compile("significant_num_size=\"(\\d+)\"").matcher(app);
		int numLen = 2 * (env.find() ? Integer.parseInt(env.group(1)) : 10);
		List values = new ArrayList();
		int p = 0;
		for (Matcher f = Pattern.compile("<fldh ([^>]*)/>").matcher(t); val != null && f.find(); )
		{
			char type = ((String) attrs(f.group(1)).get("type")).charAt(0);
			if (type == 'N' || type == 'D' || type == 'T')
			{
				values.add(toNum(val.substring(p, p + numLen)));
				p += numLen;
			}
			else if (type == 'B')
				values.add(Boolean.valueOf(val.charAt(p++) == '1'));
			else
			{
				int len = Integer.parseInt(val.substring(p, p + 4), 16);
				values.add(unspecial(val.substring(p + 4, p + 4 + len)));
				p += 4 + len;
			}
		}
		return values;
	}

	private static BigDecimal toNum(String hex)
	{
		int b0 = Integer.parseInt(hex.substring(0, 2), 16);
		if (b0 == 0xFF)   // long format: a little-endian int32
			return BigDecimal.valueOf((int) Long.parseLong(hex.substring(8, 10) + hex.substring(6, 8) + hex.substring(4, 6) + hex.substring(2, 4), 16));
		BigDecimal v = BigDecimal.ZERO;
		int exp = (b0 & 0x7F) - 0x40;
		for (int i = 1; i < hex.length() / 2; i++)   // base-100 digits
			v = v.add(BigDecimal.valueOf(Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16)).scaleByPowerOfTen(2 * (exp - i)));
		return (b0 & 0x80) != 0 ? v.negate() : v;
	}

	private String num(BigDecimal v)
	{
		Matcher env = Pattern.compile("significant_num_size=\"(\\d+)\"").matcher(app);
		int size = env.find() ? Integer.parseInt(env.group(1)) : 10;
		byte[] b = new byte[size];
		v = v.stripTrailingZeros();
		if (v.scale() <= 0 && v.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0)
		{
			int n = v.intValueExact();
			b[0] = (byte) 0xFF;
			for (int i = 0; i < 4; i++)
				b[1 + i] = (byte) (n >> (8 * i));
		}
		else if (v.signum() != 0)
		{
			// base-100 digits with the exponent (number of digit pairs before the point) in byte 0
			BigInteger unscaled = v.abs().unscaledValue();
			int scale = v.scale();
			if (scale % 2 != 0)
			{
				unscaled = unscaled.multiply(BigInteger.TEN);
				scale++;
			}
			String d = unscaled.toString();
			if (d.length() % 2 != 0)
				d = "0" + d;
			b[0] = (byte) (0x40 + d.length() / 2 - scale / 2 | (v.signum() < 0 ? 0x80 : 0));
			for (int i = 0; i < d.length() / 2 && i + 1 < size; i++)
				b[1 + i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2));
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	/** The prefix-order evaluator of the expression bytes: literals, field values and plain operators. */
	private static class Eval
	{
		private final byte[] b;
		private final List fields;
		private int p;

		Eval(String hex, List fields)
		{
			b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			this.fields = fields;
		}

		Object next()
		{
			int op = (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
			p += 2;
			switch (op)
			{
				case 1:     // V: parent depth, field number (1-based), both big-endian
					int depth = (b[p] & 0xFF) << 8 | (b[p + 1] & 0xFF), fld = (b[p + 2] & 0xFF) << 8 | (b[p + 3] & 0xFF);
					p += 4;
					return depth == 0 ? fields.get(fld - 1) : fail();
				case 3:     // A
					int len = b[p++] & 0xFF;
					String s = new String(b, p, len, StandardCharsets.ISO_8859_1);
					p += len;
					return s;
				case 5:     // N: the bytes overwrite the start of a long zero
					StringBuilder hex = new StringBuilder();
					int n = b[p++] & 0xFF;
					for (int i = 0; i < 5; i++)
						hex.append(String.format("%02X", i < n ? b[p + i] & 0xFF : i == 0 ? 0xFF : 0));
					p += n;
					return toNum(hex.toString() + "00");
				case 8:     // L
					return Boolean.valueOf(b[p++] == 1);
				case 15: return ((BigDecimal) next()).add((BigDecimal) next());
				case 16: return ((BigDecimal) next()).subtract((BigDecimal) next());
				case 17: return ((BigDecimal) next()).multiply((BigDecimal) next());
				case 18: return ((BigDecimal) next()).divide((BigDecimal) next(), 8, BigDecimal.ROUND_HALF_UP);
				case 20: return ((BigDecimal) next()).negate();
				case 23: return Boolean.valueOf(compare(next(), next()) == 0);
				case 24: return Boolean.valueOf(compare(next(), next()) != 0);
				case 25: return Boolean.valueOf(compare(next(), next()) <= 0);
				case 26: return Boolean.valueOf(compare(next(), next()) < 0);
				case 27: return Boolean.valueOf(compare(next(), next()) >= 0);
				case 28: return Boolean.valueOf(compare(next(), next()) > 0);
				case 29: return Boolean.valueOf(!((Boolean) next()).booleanValue());
				case 34: return (String) next() + (String) next();
				case 40: return ((String) next()).trim();
				case 86: return ((String) next()).toUpperCase();
				case 87: return ((String) next()).toLowerCase();
				default: return fail();
			}
		}

		private static int compare(Object a, Object b)
		{
			return a instanceof BigDecimal ? ((BigDecimal) a).compareTo((BigDecimal) b) : ((String) a).trim().compareTo(((String) b).trim());
		}

		private static Object fail()
		{
			throw new IllegalArgumentException("not computed by the stand-in");
		}
	}

	// Encodings (xml.md 0.4 and 1) ----------------------------------------------------------------------

	private static String special(String s)
	{
		return s.replace("\\", "\\\\").replace("\"", "\\q").replace("<", "\\l").replace(">", "\\g").replace("=", "\\e");
	}

	private static String unspecial(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				c = s.charAt(++i);
				int k = "\\qlgeo".indexOf(c);
				sb.append(k >= 0 ? "\\\"<>='".charAt(k) : c);
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Column transposition with key 0 (the key character 'P'), ended by '_': the client's scramble. */
	public static String scramble(String s)
	{
		int k = (int) Math.sqrt(s.length());
		StringBuilder sb = new StringBuilder("P");
		for (int i = 0; i < k; i++)
			for (int j = i; j < s.length(); j += k)
				sb.append(s.charAt(j));
		return sb.append('_').toString();
	}

	/** A document or a request in any of its forms (plain, column-scrambled, ';'/',' compressed), made plain. */
	static String decode(String s)
	{
		int at = s.startsWith(HEAD) ? HEAD.length() : 0;
		int end = at > 0 ? s.lastIndexOf("</xml>") : s.length();
		String body = s.substring(at, end).trim();
		if (body.length() == 0 || body.charAt(0) == '<')
			return s;
		String data = body.substring(1, body.length() - 1);
		String plain;
		if (body.charAt(0) == ';' || body.charAt(0) == ',')
		{
			char[] bytes = new char[data.length() / 2];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (char) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			char[] text = new browserClient.Compressor().deCompress(bytes, 0, bytes.length - 1);
			byte[] raw = new byte[text.length];
			for (int i = 0; i < raw.length; i++)
				raw[i] = (byte) text[i];
			plain = new String(raw, StandardCharsets.UTF_8);
		}
		else
		{
			int len = data.length(), k = body.charAt(0) - 'P' + (int) Math.sqrt(len);
			char[] out = new char[len];
			int q = 0;
			for (int i = 0; i < k; i++)
				for (int j = i; j < len; j += k)
					out[j] = data.charAt(q++);
			plain = new String(out);
		}
		return at > 0 ? HEAD + plain + "</xml>" : plain;
	}
}
