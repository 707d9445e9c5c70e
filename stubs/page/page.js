/*
 * Stands in for the application server's page script: the JavaScript functions and globals that the
 * browserClient applet calls (spec/host.md sections 1-2), the MGcom object's ExecuteCmds (section 3),
 * and the wiring of the browser's events to ClientManager.processEvent with the pump (section 4).
 * Loaded by page.html in the main window (window 0, with the applets) and in every child window
 * (page.html?form=F&win=N). Plain ES5: HtmlUnit's JavaScript engine runs it.
 */

function param(name) {
	var m = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
	return m ? decodeURIComponent(m[1]) : null;
}

var MG_WIN = Number(param("win") || 0);                     // this window's number
var mainWnd = MG_WIN ? window.opener.mainWnd : window;      // the window that hosts the applet
var windowsArray = MG_WIN ? null : [window];                // main window only: window n of the applet
var MG_LOG_LEVEL = MG_WIN ? "" : (param("log") || "");
var ASTRA = false;
var MAGIC_HELP = "MAGIC_HELP";
var EXPLORER_HELP = "EXPLORER_HELP";
var displayMagicHelp = "";
var helpServed = false;
var magicEvent = false;                                     // setMagicEvent: the applet took the event
var openWins = {};                                          // openWin: target window -> {xml, failed}
var openTimer = null;                                       // the open-window timer 9876
var closeOption = "1";                                      // MGcom 21

// ---- page life --------------------------------------------------------------------------------

function writeApplets() {
	if (MG_WIN == 0)
		document.write('<applet name="ClientManager" code="browserClient.ClientManager" archive="browserClient.jar" width="1" height="1"></applet>'
			+ '<applet name="MsgText" code="browserClient.MsgText" archive="browserClient.jar" width="1" height="1"></applet>');
}

function pageLoaded() {
	document.getElementById("MGcom").ExecuteCmds = ExecuteCmds;
	if (MG_WIN == 0)
		fire("load", "", "", "", "", 0);
	else
		mainWnd.windowsArray[MG_WIN] = window;
}

function pageUnloaded() {
	fire("unload", "", "", "", "", MG_WIN);
}

// ---- calling the applet (section 4.5) ----------------------------------------------------------

function applet() {
	return mainWnd.document.applets["ClientManager"];
}

function pump(win) {
	var a = applet();
	do {
		a.executeGuiCommands(Number(win));
	} while (!a.peekEndOfWork());
	a.resetInJsLoop();
}

function fire(sig, name, val, id, task, win, mod, key, park) {
	var rc = applet().processEvent(sig, name, val, id, task, String(win), mod || " ", key || "0",
		!!park, null, null, false);
	if (rc == "K")
		pump(win);
	else if (rc == "R") {               // unload while busy: let the worker finish, then again
		pump(win);
		rc = fire(sig, name, val, id, task, win, mod, key, park);
	}
	return rc;
}

// ---- windows and elements ------------------------------------------------------------------------

function wnd(win) {
	return win > 0 ? mainWnd.windowsArray[win] : mainWnd;
}

function wndOfPrefix(prefix) {                // "window." or "window.mainWnd.windowsArray[n]."
	var m = /windowsArray\[(\d+)\]/.exec(prefix || "");
	return m ? wnd(Number(m[1])) : mainWnd;
}

function ctrl(doc, name) {                   // the element named name (first of a group), or of that id
	var g = doc.getElementsByName(name);
	return g.length ? g[0] : doc.getElementById(name);
}

function group(doc, name) {                  // all elements named name
	return doc.getElementsByName(name);
}

function valueOf(e) {
	if (e.type == "checkbox")
		return e.checked ? "1" : "0";
	if (e.type == "radio") {
		var g = group(e.ownerDocument, e.name);
		for (var i = 0; i < g.length; i++)
			if (g[i].checked)
				return g[i].value;
		return "";
	}
	return e.value;
}

function parkable(e) {
	return !!e && !e.disabled && e.style.display != "none" && e.style.visibility != "hidden";
}

function execInWnd(win, code) {
	var r = wnd(win).evalHere(code);
	return r === undefined ? "undefined" : r;
}

function evalHere(code) {
	return eval(code);
}

// ---- the event wiring (section 4) ---------------------------------------------------------------

var MG_SIGNALS = ["focus", "change", "click", "dblclick", "keydown", "mouseover", "mouseout",
	"mousedown", "mouseup", "mousewheel"];

function onCtrlEvent(e) {
	var el = e.target || e.srcElement;
	var b = el.getAttribute("mgctrl").split(",");
	var type = el.getAttribute("mgtype");
	var sig = e.type, key = "0", mod = " ";
	if (sig == "change" && (type == "C" || type == "R"))
		return;                                 // checkbox and radio: their click carries the value
	if (sig == "keydown") {
		key = String(e.keyCode);
		mod = e.altKey ? "A" : e.ctrlKey ? "C" : e.shiftKey ? "S" : " ";
	} else if (sig == "mousewheel")
		key = String(e.wheelDelta || 0);
	else if (sig == "mousedown")                // the last click: in the window, then in the control
		applet().saveClickCoordinates(el.name, b[0], b[1], b[2], String(e.clientX), String(e.clientY),
			String(e.clientX - el.offsetLeft), String(e.clientY - el.offsetTop));
	var help = sig == "keydown" && e.keyCode == 112;    // F1: the browser's help key, then its help event
	mainWnd.magicEvent = false;
	if (help) {
		mainWnd.displayMagicHelp = "";
		mainWnd.helpServed = false;
	}
	fire(sig, el.name, valueOf(el), b[0], b[1], b[2], mod, key, parkable(el));
	if (help)
		fire("help", el.name, valueOf(el), b[0], b[1], b[2], " ", "0", parkable(el));
	if (mainWnd.magicEvent || mainWnd.helpServed && mainWnd.displayMagicHelp != EXPLORER_HELP)
		e.preventDefault();                     // the applet took it (no browser help)
}

function bind(el, idx, taskId, win, type) {
	el.setAttribute("mgctrl", idx + "," + taskId + "," + win);
	el.setAttribute("mgtype", type);
	if (el.mgBound)
		return;
	el.mgBound = true;
	for (var i = 0; i < MG_SIGNALS.length; i++)
		el.addEventListener(MG_SIGNALS[i], onCtrlEvent, false);
}

function rowNames(name, rows) {              // "N_" stands for the rows N_0 .. N_<rows-1>
	if (name.charAt(name.length - 1) != "_")
		return [name];
	for (var r = 0, names = []; r < Number(rows); r++)
		names.push(name + r);
	return names;
}

function setNumberToControl(name, idx, taskId, tableSize, win, type) {
	var names = rowNames(name, tableSize);
	for (var n = 0; n < names.length; n++) {
		var g = group(document, names[n]);
		for (var i = 0; i < g.length; i++)
			bind(g[i], idx, taskId, win, type);
	}
}

function onSpecialClick(e) {
	var el = e.target || e.srcElement;
	fire("click", el.name, el.value, "", "", MG_WIN);
}

function addProcessingToNonMagicCtrls(win) {    // the page's own buttons: MG_VCR, MG_EDIT, ...
	var names = ["MG_VCR", "MG_EDIT", "MG_CANCEL", "MG_EXIT", "MG_QUIT"];
	for (var n = 0; n < names.length; n++) {
		var g = group(document, names[n]);
		for (var i = 0; i < g.length; i++)
			if (!g[i].mgBound) {
				g[i].mgBound = true;
				g[i].addEventListener("click", onSpecialClick, false);
			}
	}
}

function pushControlToClick(ctrlName, ctrlID, taskId, win) {
	setTimeout(function () {
		var el = ctrl(wnd(win).document, ctrlName);
		fire("click", ctrlName, el ? valueOf(el) : "", ctrlID, taskId, win, " ", "0", parkable(el));
	}, 10);
}

function setMagicEvent(on, win) {
	magicEvent = on;
}

// ---- timers (section 4.4) ------------------------------------------------------------------------

function runMagicTimer(sec, isIdle, win) {
	setInterval(function () {
		fire("timer", isIdle ? "idle" : "", String(sec), "", "", win, " ", "0", false);
	}, sec * 1000);
}

function openWinTick(win) {
	if (fire("timer", "", "9876", "", "", win, " ", "0", false) == "E") {
		clearInterval(openTimer);
		openTimer = null;
	}
}

// ---- the MGcom object (section 3) ----------------------------------------------------------------

function ExecuteCmds(s) {
	var f = [], cur = "", i;
	for (i = 0; i < s.length; i++) {            // fields: "\" escapes the next char, ";" ends a field
		var c = s.charAt(i);
		if (c == "\\")
			cur += s.charAt(++i);
		else if (c == ";") {
			f.push(cur);
			cur = "";
		} else
			cur += c;
	}
	if (cur.length)
		f.push(cur);                            // "15;n" comes without its last ";"
	for (i = 0; i < f.length; ) {
		var code = f[i], e = ctrl(document, f[i + 1]);
		if (code == "8")
			e.innerHTML = f[i + 2];
		else if (code == "9")
			e.readOnly = f[i + 2] == "1";
		else if (code == "12")
			e.value = f[i + 2];
		else if (code == "13")
			e.oldValue = f[i + 2];
		else if (code == "14")
			e.checked = f[i + 2] == "1";
		else if (code == "15")
			setCursor(["auto", "wait", "hand"][Number(f[i + 1])]);
		else if (code == "19")
			setRadioChecked(f[i + 1], f[i + 2]);
		else if (code == "20")
			selectRow(MG_WIN, f[i + 1], "", true);
		else if (code == "21")
			closeOption = f[i + 1];
		i += (code == "15" || code == "21") ? 2 : 3;
	}
}

// ---- functions the applet calls by name (section 1.2) ---------------------------------------------

function getXML() {
	var x = new XMLHttpRequest();
	x.open("GET", "/app/init.xml", false);
	x.send(null);
	return x.responseText;
}

function setCurrWnd(win) {
	mainWnd.currWnd = win;
}

function freeWnd(win) {
	wnd(win).document.body.style.cursor = "auto";
}

function getMagicTableIDs(refs, tables) {
	var r = refs.split("#+%"), t = "#" + tables.split("#+%").join("#") + "#", out = "#+%";
	for (var i = 1; i < r.length - 1; i++) {
		var m = /^(.*)document\.all\["(.*)"\]$/.exec(r[i]);
		var doc = wndOfPrefix(m[1]).document;
		var e = ctrl(doc, m[2]) || ctrl(doc, m[2] + "_0"), table = "undefined";
		for (var p = e; p && p.getAttribute; p = p.parentNode) {
			var n = p.getAttribute("name") || p.id;
			if (p != e && n && t.indexOf("#" + n + "#") >= 0) {
				table = n;
				break;
			}
		}
		out += table + "#+%" + (e && e.tagName == "TEXTAREA" ? "1" : "0") + "#+%";
	}
	return out;
}

function getCtrlIds(names, win) {               // the ids used in MGcom are the names themselves
	return names;
}

function getOwnerNum(win) {
	return Number(win);
}

function isParkable(ctrlName, win) {
	return parkable(ctrl(wnd(win).document, ctrlName));
}

function setCursorInField(name, key, prefix) {
	var e = ctrl(wndOfPrefix(prefix).document, name);
	if (!parkable(e))
		return false;
	e.focus();
	if (e.setSelectionRange) {                  // the caret at the begin (B) or the end (E) of the text
		var at = key == "B" ? 0 : e.value.length;
		e.setSelectionRange(at, at);
	}
	return true;
}

function setCursorInRadioField(name, prefix) {
	var doc = wndOfPrefix(prefix).document;
	var g = group(doc, name);
	for (var i = 0; i < g.length; i++)
		if (g[i].checked && parkable(g[i])) {
			g[i].focus();
			return true;
		}
	return false;
}

function writeStatus(msg, win) {
	wnd(win).document.getElementById("MG_STATUS").textContent = msg;
}

function writeToMessageBox(msg, win) {
	var doc = wnd(win).document, d = doc.createElement("div");
	d.className = "MG_MSG";
	d.appendChild(doc.createTextNode(msg));
	doc.getElementById("MG_MSGBOX").appendChild(d);
}

function openWin(callerWin, targetWin, frame, serverUrl, appName, ctx, session, data) {
	var x = new XMLHttpRequest(), o = { xml: null, failed: false };
	openWins[targetWin] = o;
	x.open("POST", serverUrl, false);
	x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	x.send("APPNAME=" + encodeURIComponent(appName) + "&CTX=" + encodeURIComponent(ctx)
		+ "&SESSION=" + session + "&DATA=" + data.replace(/@/g, "%"));
	if (x.status != 200) {
		o.failed = true;
		return;
	}
	o.xml = x.responseText;
	var f = /<form name="([^"]*)"/.exec(o.xml);
	windowsArray[targetWin] = null;                 // the new window puts itself here once loaded
	window.open("page.html?form=" + (f ? f[1] : "form") + "&win=" + targetWin,
		frame || "MGWIN_" + targetWin);
	if (!openTimer)
		openTimer = setInterval(function () { openWinTick(callerWin); }, 20);
}

function isLoadComplete(targetWin, ask, callerWin, question) {
	var o = openWins[targetWin];
	if (ask && !confirm(question))
		return "-2";
	if (!o || o.failed)
		return "-1";
	return mainWnd.windowsArray[targetWin] ? "1" : "0";
}

function initNewWindow(isModal, isOpened, targetWin, callerWin) {
	return openWins[targetWin].xml;
}

function getWinDataXml(win) {
	return "<modal>0</modal>";
}

function magicWindowExists(win) {
	var w = mainWnd.windowsArray[win];
	return w && !w.closed ? "1" : "0";
}

function frameExists(frame) {
	for (var i = 0; i < mainWnd.windowsArray.length; i++)
		if (mainWnd.windowsArray[i] && mainWnd.windowsArray[i].name == frame)
			return true;
	return false;
}

function getPathToFrame(frame) {               // generations "top$%$frame"; a new window is one of its own
	return frame ? "_top$%$" + frame : "_blank";
}

function getFrameName(win) {
	return wnd(win).name;
}

function obtainFocus(win, on) {
	wnd(win).focus();
	return Number(win);
}

function abortClose(win) {    // a browser closes a window once the running script returns
	var w = wnd(win);
	setTimeout(function () { w.close(); }, 0);
}

function abortURL(url, win, isModal, frame, isHidden) {
	wnd(win).location.href = url;
}

function abortHTML(html, win, isModal, frame, isHidden) {
	var d = wnd(win).document;
	setTimeout(function () { d.open(); d.write(html); d.close(); }, 0);
}

function openNewBrowserWindow(url, name) {
	window.open(url, name || "_blank");
}

function openNewBrowserWindowURL(url, name, mgdId) {
	window.open(url, name || "_blank");
}

function displayUrlHelp(win, url) {
	window.open(url, "MG_HELP");
}

function getWinProp(win, p) {
	var w = wnd(Number(win));
	return { X: w.screenLeft, Y: w.screenTop, W: w.innerWidth, H: w.innerHeight }[p];
}

function getControlProp(win, name, what) {
	return ctrl(wnd(Number(win)).document, name)[what];
}

function getControlValue(prefix, name) {
	return valueOf(ctrl(wndOfPrefix(prefix).document, name));
}

function writeToControl(name, value, prefix) {
	var e = ctrl(wndOfPrefix(prefix).document, name);
	if (e.type == "checkbox")
		e.checked = value == "1";
	else if (e.type == "radio")
		wndOfPrefix(prefix).setRadioChecked(name, value);
	else
		e.value = value;
}

function getCtrlCssClass(name, prefix) {
	return ctrl(wndOfPrefix(prefix).document, name).className;
}

function getCtrlCssStyle(name, prefix) {
	return ctrl(wndOfPrefix(prefix).document, name).style.cssText;
}

function setCursorNow(win, type) {
	wnd(win).document.body.style.cursor = type;
}

function setMinMaxWin(s) {                      // 3 maximize, 2 minimize, 1 restore
	if (s == "3")
		window.resizeTo(screen.availWidth, screen.availHeight);
}

function isDefinedFunction(win, fname) {
	return typeof wnd(win)[fname] == "function" ? "1" : "0";
}

function setCOption(win, cmd) {
	wnd(Number(win)).document.all.MGcom.ExecuteCmds(cmd);
}

function isRadioGroupChecked(name, prefix) {
	return valueOf(ctrl(wndOfPrefix(prefix).document, name)) != "";
}

function getRadioFocused(name, prefix) {
	var doc = wndOfPrefix(prefix).document, g = group(doc, name);
	for (var i = 0; i < g.length; i++)
		if (g[i] == doc.activeElement)
			return g[i].value;
	return "";
}

// ---- snippet functions and objects (section 2.2), evaluated in their window ---------------------

function selectRow(win, name, prefix, focus) {
	var doc = win == null ? document : wnd(win).document;
	var old = doc.getElementsByTagName("tr");
	for (var i = 0; i < old.length; i++)
		old[i].className = old[i].className.replace(/ ?MG_SELECTED/, "");
	if (win == null)
		return;
	var p = ctrl(doc, name);
	while (p && p.tagName != "TR")
		p = p.parentNode;
	if (p)
		p.className += " MG_SELECTED";
}

function displayRow(name, show) {
	var p = ctrl(document, name);
	while (p && p.tagName != "TR")
		p = p.parentNode;
	if (p)
		p.style.display = show ? "" : "none";
}

function setRadioChecked(name, value) {
	var g = group(document, name);
	for (var i = 0; i < g.length; i++)
		g[i].checked = g[i].value == value;
}

function setRadioFocus(name, value) {
	var g = group(document, name);
	for (var i = 0; i < g.length; i++)
		if (g[i].value == value)
			g[i].focus();
}

function setReadOnlyControl(name, on) {
	ctrl(document, name).readOnly = on;
}

function setCursor(type) {
	document.body.style.cursor = type == "hand" ? "pointer" : type;
}

function setDebugMode(n) {
	window.debugMode = n;
}

Option.create = function (text, value) {
	return new Option(text, value);
};

function setOptionsToSelectCtrl(path, html) {
	var sel = eval(path), items = html.split('<OPTION value="');
	sel.options.length = 0;
	for (var i = 1; i < items.length; i++) {
		var q = items[i].indexOf('">');
		sel.options[i - 1] = new Option(items[i].substring(q + 2), items[i].substring(0, q));
	}
}

function unselect(path) {
	var e = eval(path);
	e.selectionStart = e.selectionEnd;
}

function setControlsStyle(win, name, rows, active) {
	var names = rowNames(name, rows);
	for (var n = 0; n < names.length; n++) {
		var e = ctrl(document, names[n]);
		if (e)
			e.style.cursor = active == "true" ? "pointer" : "default";
	}
}

function updateBordersVisibility(win, name, prefix, color) {    // the table's background colour
	var e = ctrl(document, name);
	if (e)
		e.style.backgroundColor = color;
}
