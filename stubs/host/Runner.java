// Stand-in for the user's browser session, and the start: it starts the application server stand-in
// (AppServer), opens the page in HtmlUnit's Internet Explorer with applets on, does the browser's part
// that HtmlUnit leaves out (an AppletContext whose getApplet(name) finds the page's applets), prints
// what the page shows, then reads the user's actions as typed lines:
//   type NAME VALUE | click NAME[=VALUE] | key NAME CODE | show | quit
// Arguments: [application folder (default stubs/app)] [port (default 0: any)].
package host;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.TopLevelWindow;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebWindow;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlApplet;
import com.gargoylesoftware.htmlunit.html.HtmlCheckBoxInput;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;
import com.gargoylesoftware.htmlunit.html.applets.AppletClassLoader;
import com.gargoylesoftware.htmlunit.javascript.JavaScriptEngine;
import com.gargoylesoftware.htmlunit.javascript.host.Window;
import com.gargoylesoftware.htmlunit.javascript.host.event.KeyboardEvent;
import net.sourceforge.htmlunit.corejs.javascript.Function;
import net.sourceforge.htmlunit.corejs.javascript.Script;
import net.sourceforge.htmlunit.corejs.javascript.Scriptable;
import net.sourceforge.htmlunit.corejs.javascript.ScriptableObject;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Runner
{
	private static final Logger QUIET = Logger.getLogger("netscape.javascript.JSObject");   // its INFO lines: every JS call
	private final AppServer server;
	private final WebClient client = new WebClient(BrowserVersion.INTERNET_EXPLORER);
	private final List confirms = Collections.synchronizedList(new ArrayList());
	private int shown;
	private HtmlPage page;
	private Applet manager;
	private final Set started = new HashSet();
	private ClassLoader hiding;

	private Runner(File appDir, int port) throws IOException
	{
		server = new AppServer(appDir, port);
		client.getOptions().setAppletEnabled(true);
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.setConfirmHandler((p, text) -> confirms.add(text));
		client.setJavaScriptEngine(new JavaScriptEngine(client)
		{
			// before any handler or script of a page runs, its applets get the browser's stub
			public Object callFunction(HtmlPage p, Function f, Scriptable scope, Scriptable self, Object[] args)
			{
				startApplets(p);
				return super.callFunction(p, f, scope, self, args);
			}

			public Object execute(HtmlPage p, Scriptable scope, Script script)
			{
				startApplets(p);
				return super.execute(p, scope, script);
			}
		});
		client.setJavaScriptTimeout(60000);   // a page script stuck for a minute is stopped, like a browser's prompt
		Thread thread = Thread.currentThread();
		ClassLoader own = thread.getContextClassLoader();
		hiding = new ClassLoader(own)
		{
			// the applet classes must come from the archive the page names, not from this JVM's class path
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				if (name.startsWith("browserClient."))
					throw new ClassNotFoundException(name);
				return super.loadClass(name, resolve);
			}

			public URL getResource(String name)
			{
				return name.startsWith("browserClient/") ? null : super.getResource(name);
			}
		};
		thread.setContextClassLoader(hiding);
		try
		{
			page = client.getPage("http://localhost:" + server.port() + "/page.html");
		}
		finally
		{
			thread.setContextClassLoader(own);
		}
		waitIdle();
	}

	/** Server on any port, the page loaded and its `load` done. */
	public static Runner open(File appDir) throws IOException
	{
		return new Runner(appDir, 0);
	}

	/**
	 * Creates the page's applets and gives each the browser's stub, as a browser would before the page's
	 * scripts run. HtmlUnit would create them on first use, but with a class loader that it closes after
	 * init(), so classes the applet loads later would be missing: here each keeps its loader open.
	 */
	private synchronized void startApplets(HtmlPage p)
	{
		for (DomElement e : p.getElementsByTagName("applet"))
			if (started.add(e))
				try
				{
					AppletClassLoader loader = new AppletClassLoader((Window) p.getEnclosingWindow().getScriptableObject(), hiding);
					loader.addArchiveToClassPath(new URL(p.getUrl(), e.getAttribute("archive")));
					Applet applet = (Applet) loader.loadClass(e.getAttribute("code")).newInstance();
					applet.setStub(new Stub(p));
					QUIET.setLevel(Level.WARNING);   // after the applet's creation, which resets the logging levels
					applet.init();
					applet.start();
					Field field = HtmlApplet.class.getDeclaredField("applet_");
					field.setAccessible(true);
					field.set(e, applet);
					if ("ClientManager".equals(e.getAttribute("name")) && manager == null)
						manager = applet;
				}
				catch (Exception x)
				{
					throw new RuntimeException(x);
				}
	}

	private static class Stub implements AppletStub, AppletContext
	{
		private final HtmlPage page;

		Stub(HtmlPage page)
		{
			this.page = page;
		}

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return page.getUrl(); }
		public URL getCodeBase() { return page.getUrl(); }
		public String getParameter(String name) { return null; }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int width, int height) {}

		public Applet getApplet(String name)
		{
			for (DomElement e : page.getElementsByTagName("applet"))
				if (name.equals(e.getAttribute("name")))
					try
					{
						return ((HtmlApplet) e).getApplet();
					}
					catch (IOException x)
					{
						return null;
					}
			return null;
		}

		public Enumeration getApplets()
		{
			Vector v = new Vector();
			for (DomElement e : page.getElementsByTagName("applet"))
				v.add(getApplet(e.getAttribute("name")));
			return v.elements();
		}

		public AudioClip getAudioClip(URL url) { return null; }
		public Image getImage(URL url) { return null; }
		public void showDocument(URL url) {}
		public void showDocument(URL url, String target) {}
		public void showStatus(String status) {}
		public void setStream(String key, InputStream stream) {}
		public InputStream getStream(String key) { return null; }
		public Iterator getStreamKeys() { return null; }
	}

	/**
	 * Until the applet's worker has finished, no window is being opened (the page's open-window timer has
	 * stopped: the worker reports the end of work while it waits for the new window) and no page timer is
	 * due within 200 ms; at most 30 s.
	 */
	private void waitIdle()
	{
		long end = System.currentTimeMillis() + 30000;
		do
			client.waitForBackgroundJavaScriptStartingBefore(200);
		while ((!endOfWork() || ScriptableObject.getProperty((Scriptable) page.getEnclosingWindow().getScriptableObject(), "openTimer") instanceof Number)
			&& System.currentTimeMillis() < end);
	}

	private boolean endOfWork()
	{
		try
		{
			return manager == null || (Boolean) manager.getClass().getMethod("peekEndOfWork").invoke(manager);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	// What the page shows --------------------------------------------------------------------------------

	private HtmlElement element(String name)
	{
		String value = null;
		if (name.indexOf('=') > 0)
		{
			value = name.substring(name.indexOf('=') + 1);
			name = name.substring(0, name.indexOf('='));
		}
		for (Object p : pages())
		{
			for (DomElement e : ((HtmlPage) p).getElementsByName(name))
				if (value == null || value.equals(e.getAttribute("value")))
					return (HtmlElement) e;
			if (((HtmlPage) p).getElementById(name) != null)
				return (HtmlElement) ((HtmlPage) p).getElementById(name);
		}
		throw new IllegalArgumentException("no control " + name + " on the page");
	}

	/** The control's DOM value: checkbox "1"/"0", radio group the checked value, select the selected value. */
	public String value(String name)
	{
		HtmlElement e = element(name);
		if (e instanceof HtmlCheckBoxInput)
			return ((HtmlCheckBoxInput) e).isChecked() ? "1" : "0";
		if (e instanceof HtmlRadioButtonInput)
		{
			for (DomElement r : ((HtmlPage) e.getPage()).getElementsByName(name))
				if (((HtmlRadioButtonInput) r).isChecked())
					return r.getAttribute("value");
			return "";
		}
		if (e instanceof HtmlSelect)
			return ((HtmlSelect) e).getSelectedOptions().isEmpty() ? "" : ((HtmlSelect) e).getSelectedOptions().get(0).getValueAttribute();
		if (e instanceof HtmlTextArea)
			return ((HtmlTextArea) e).getText();
		return e instanceof HtmlInput ? ((HtmlInput) e).getValueAttribute() : e.asText();
	}

	public String status()
	{
		DomElement e = page.getElementById("MG_STATUS");
		return e == null ? "" : e.asText();
	}

	/** The message boxes shown so far (the MG_MSG entries of every window), then the confirm questions. */
	public List messages()
	{
		List all = new ArrayList();
		for (Object o : pages())
			for (DomElement e : ((HtmlPage) o).getElementsByTagName("div"))
				if ("MG_MSG".equals(e.getAttribute("class")))
					all.add(e.asText());
		all.addAll(confirms);
		return all;
	}

	/** The pages of the open windows, the main page first. */
	private List pages()
	{
		List all = new ArrayList();
		all.add(page);
		for (WebWindow w : client.getWebWindows())
			if (w.getEnclosedPage() instanceof HtmlPage && w.getEnclosedPage() != page)
				all.add(w.getEnclosedPage());
		return all;
	}

	/** Each bound control's name and value, the status line and the message boxes shown since the last time. */
	public String show()
	{
		StringBuilder sb = new StringBuilder();
		Set names = new LinkedHashSet();
		for (Object p : pages())
			for (HtmlElement e : ((HtmlPage) p).getDocumentElement().getHtmlElementDescendants())
				if (e.hasAttribute("mgctrl") && e.hasAttribute("name") && "AB".indexOf(e.getAttribute("mgtype")) < 0)
					names.add(e.getAttribute("name"));
		for (Object n : names)
			sb.append(n).append(" = ").append(value((String) n)).append('\n');
		sb.append("status: ").append(status()).append('\n');
		List messages = messages();
		for (; shown < messages.size(); shown++)
			sb.append("message box: ").append(messages.get(shown)).append('\n');
		return sb.toString();
	}

	// The user's actions, through the page's own event wiring -------------------------------------------

	public void type(String name, String value) throws IOException
	{
		HtmlElement e = element(name);
		e.focus();
		if (e instanceof HtmlSelect)
			((HtmlSelect) e).setSelectedAttribute(((HtmlSelect) e).getOptionByValue(value), true);
		else
		{
			if (e instanceof HtmlTextArea)
				((HtmlTextArea) e).setText(value);
			else
				((HtmlInput) e).setValueAttribute(value);
			e.fireEvent("change");
		}
		waitIdle();
	}

	/** Clicks the element named NAME, or NAME=VALUE for one of several of that name (e.g. MG_VCR=4). */
	public void click(String name) throws IOException
	{
		element(name).click();
		waitIdle();
	}

	public void key(String name, int code)
	{
		HtmlElement e = element(name);
		boolean letterOrDigit = code >= '0' && code <= '9' || code >= 'A' && code <= 'Z'; // HtmlUnit wants a char for these
		e.fireEvent(letterOrDigit ? new KeyboardEvent(e, "keydown", (char) code, false, false, false)
			: new KeyboardEvent(e, "keydown", code, false, false, false));
		waitIdle();
	}

	public AppServer server()
	{
		return server;
	}

	public HtmlPage page()
	{
		return page;
	}

	/** Closes the page (its unload reaches the applet), then the browser and the server. */
	public void close()
	{
		if (!page.getEnclosingWindow().isClosed())
			((TopLevelWindow) page.getEnclosingWindow()).close();
		waitIdle();
		client.close();
		server.stop();
	}

	public static void main(String[] args) throws IOException
	{
		Runner r = new Runner(new File(args.length > 0 ? args[0] : "stubs/app"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("page: " + r.page.getUrl());
		System.out.print(r.show());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
		{
			String[] w = line.trim().split(" ", 3);
			try
			{
				if (w[0].equals("type"))
					r.type(w[1], w.length > 2 ? w[2] : "");
				else if (w[0].equals("click"))
					r.click(w[1]);
				else if (w[0].equals("key"))
					r.key(w[1], Integer.parseInt(w[2]));
				else if (!w[0].equals("show"))
				{
					System.out.println("commands: type NAME VALUE | click NAME[=VALUE] | key NAME CODE | show | quit");
					continue;
				}
			}
			catch (RuntimeException e)
			{
				System.out.println(e);
			}
			System.out.print(r.show());
		}
		r.close();
		System.exit(0);
	}
}
