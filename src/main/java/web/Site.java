/*
 * Runs the HTTP server and sends each request to a page writer, wrapping the result in a full HTML
 * page unless the page script asked for a fragment. handle builds a Request from the query string,
 * or from the body for POST, lets Accounting or the admin tasks write into its writer, then sends
 * the text with the status. The /Admin context requires basic authentication, and writeAdminTasks
 * finds the tasks by reflection over the listed classes.
 */
package web;

import accounting.Accounting;
import accounting.Invoices;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import db.DBConnection;
import db.Request;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Site
{
	// the page script: $(id), element.empty() and element.replace(url), which loads url's fragment into the element
	private static final String SCRIPT = "var context='';function $(id){return document.getElementById(id)}"
		+ "Element.prototype.empty=function(){this.innerHTML=''};"
		+ "Element.prototype.replace=function(url){var e=this,r=new XMLHttpRequest();r.open('GET',url);"
		+ "r.setRequestHeader('X-Requested-With','XMLHttpRequest');r.onload=function(){e.innerHTML=r.responseText};r.send()};";

	/**
	 * Only annotated methods of these classes are offered as admin tasks.
	 */
	private Class<?>[] m_admin_task_classes = { Invoices.class };
	private DBConnection m_db;
	private String m_display_name;

	public Site(String display_name, DBConnection db)
	{
		m_display_name = display_name;
		m_db = db;
	}

	public String getDisplayName()
		{ return m_display_name; }

	private void handle(HttpExchange exchange) throws IOException
	{
		// a form posts its parameters in the body
		Request request = new Request(this, m_db, exchange.getRequestMethod().equals("POST")
			? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String text;
		try
		{
			if (path.equals("/Accounting"))
				Accounting.write(request);
			else if (path.equals("/Admin"))
				writeAdminTasks(request);
			else
				status = 404;
			text = request.writer.toString();
			// The page script sends X-Requested-With, so its requests get only the fragment to put
			// into an element, while any other request gets a full page that includes the script.
			if (exchange.getRequestHeaders().getFirst("X-Requested-With") == null)
				text = "<html><head><title>" + m_display_name + "</title><script>" + SCRIPT + "</script></head><body>"
					+ text + "</body></html>";
		}
		catch (Exception e)
		{
			status = 500;
			// Reflection wraps a task's exception in InvocationTargetException, so the cause's
			// message is sent; a null message becomes the text null.
			text = String.valueOf((e instanceof InvocationTargetException ? e.getCause() : e).getMessage());
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		// The length is the count of UTF-8 bytes, not of characters.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException
	{
		Site site = new Site(System.getProperty("name", "HOA"),
			new DBConnection(System.getProperty("db", "jdbc:postgresql://localhost/hoa")));
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.getInteger("port", 8080)), 0);
		// Every path comes to handle, and paths other than /Accounting and /Admin get 404 with an
		// empty page.
		server.createContext("/", site::handle);
		// the admin tasks only for the user admin with the password that the setting admin_password gives
		String admin_password = System.getProperty("admin_password");
		// HttpServer picks the context with the longest matching path prefix, so /Admin requests
		// pass this authenticator, and a missing or wrong password gets 401 before handle runs.
		server.createContext("/Admin", site::handle).setAuthenticator(new BasicAuthenticator("Admin")
		{
			@Override
			public boolean checkCredentials(String user, String password)
				{ return user.equals("admin") && password.equals(admin_password); }
		});
		server.start();
	}

	// a form for each @AdminTask method; the one named by the parameter task is run with the parameter value
	private void writeAdminTasks(Request request) throws Exception
	{
		HTMLWriter writer = request.writer;
		String task = request.getParameter("task");
		for (Class<?> c : m_admin_task_classes)
			for (Method method : c.getMethods())
			{
				AdminTask admin_task = method.getAnnotation(AdminTask.class);
				// Instance methods are skipped as well, since invoke is given no object.
				if (admin_task == null || !Modifier.isStatic(method.getModifiers()))
					continue;
				// The task runs before its form is written, so the done message sits just above
				// that task's form; with no task parameter only the forms are written.
				if (method.getName().equals(task))
				{
					// The task gets the value parameter, null when absent, and the request's
					// connection; any exception it throws turns the response into status 500.
					method.invoke(null, request.getParameter("value"), request.db);
					writer.write("<p>").write(task).write(" done</p>");
				}
				writer.write("<form method=\"post\" action=\"/Admin\"><h3>").write(method.getName())
					.write("</h3><input type=\"hidden\" name=\"task\" value=\"").write(method.getName())
					.write("\"><label>").write(admin_task.value()).write(" <input name=\"value\"></label> <button>run</button></form>");
			}
	}
}
