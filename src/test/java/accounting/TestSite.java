package accounting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import db.DBConnection;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import web.Site;

// the Site, started once on port 18080 over the schema accounting_test of the test database
class TestSite
{
	static DBConnection db;

	// an empty schema for a test class to fill
	static void reset() throws Exception
	{
		// The server is started only once per JVM. The properties are set first because Site.main
		// reads them.
		if (db == null)
		{
			String url = "jdbc:postgresql://localhost/test?currentSchema=accounting_test";
			db = new DBConnection(url);
			System.setProperty("db", url);
			System.setProperty("port", "18080");
			System.setProperty("name", "Test HOA");
			System.setProperty("admin_password", "secret");
			Site.main(new String[0]);
		}
		// Drops and rebuilds the schema from schema.sql, so each test class starts empty. The path
		// is relative to the project root.
		db.execute("DROP SCHEMA IF EXISTS accounting_test CASCADE; CREATE SCHEMA accounting_test;"
			+ Files.readString(Path.of("src/main/resources/schema.sql")));
	}

	// the page as the page script gets it, or the full page
	static String get(String path, boolean full_page, int status) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:18080" + path));
		// The header makes the site return the bare fragment rather than the full page.
		if (!full_page)
			request.header("X-Requested-With", "XMLHttpRequest");
		return send(request, status);
	}

	// the admin tasks page posted to as the user admin
	static String postAdmin(String body, String password, int status) throws Exception
	{
		return send(HttpRequest.newBuilder(URI.create("http://localhost:18080/Admin")).POST(HttpRequest.BodyPublishers.ofString(body))
			.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("admin:" + password).getBytes())), status);
	}

	static String send(HttpRequest.Builder request, int status) throws Exception
	{
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		// A wrong status fails the test with the body as the message.
		assertEquals(status, response.statusCode(), response.body());
		return response.body();
	}

	// the text of the cells, one space apart, &nbsp; as -, scripts left out
	static String cells(String html)
	{
		// Order matters: &nbsp; becomes "-" before the tags go, and scripts are removed whole
		// before the other tags are stripped. For example, "<td>&nbsp;</td><td>$1.00</td>" gives "
		// - $1.00 ".
		return html.replace("&nbsp;", "-").replaceAll("<script>.*?</script>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
	}
}
