/*
 * Tests the AjaxPopup tag end to end. A Jetty server, started once for the class, serves the
 * webapp, and each test loads the root page in a fresh HtmlUnit client, clicks or hovers anchors,
 * then checks a popup span's text and visibility. Some tests search the raw HTML for the markup
 * the tag writes. The last test runs the tag alone against Spring mock JSP objects to read its
 * error messages.
 */
package com.cj.ajax;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import javax.servlet.jsp.JspException;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

// Serves src/main/webapp in Jetty on localhost and reads the example page as a browser would.
public class AjaxPopupTagTest
{
  /**
   * Static and shared by every test: set once in startContainer and stopped in stopContainer.
   */
  private static Server server;
  private static String base;
  /**
   * A new client, page and HTML are made before each test, so popup state never carries over.
   */
  private WebClient browser;
  private HtmlPage page;
  private String html;

  @BeforeClass
  public static void startContainer() throws Exception
  {
    // Port 0 lets the system pick a free port, so the real port has to be read back when base is
    // built.
    server=new Server(new InetSocketAddress("127.0.0.1",0));
    // Adds annotation scanning ahead of the jetty-web.xml step, so annotated classes in the webapp
    // are found when it deploys.
    Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration","org.eclipse.jetty.annotations.AnnotationConfiguration");
    // The webapp path is relative, so the tests must run from the project root.
    server.setHandler(new WebAppContext("src/main/webapp","/"));
    server.start();
    base="http://127.0.0.1:"+((ServerConnector)server.getConnectors()[0]).getLocalPort()+"/";
  }

  @AfterClass
  public static void stopContainer() throws Exception {server.stop();}

  @Before
  public void loadPage() throws Exception
  {
    browser=new WebClient();
    page=browser.getPage(base);
    // The response text as the server sent it, so string checks see the tag's markup before any
    // script changes it.
    html=page.getWebResponse().getContentAsString();
  }

  private String popup(String id)
  {
    // Waits up to 5000 ms for pending Ajax callbacks to fill the span, then returns its text, a
    // space and its visibility; an empty hidden span gives " hidden".
    browser.waitForBackgroundJavaScript(5000);
    return page.getElementById(id).getTextContent().trim()+" "+page.executeJavaScript("document.getElementById('"+id+"').style.visibility").getJavaScriptResult();
  }

  @Test
  public void clickFillsAndShowsThePopup() throws Exception
  {
    assertEquals(" hidden",popup("click"));
    page.getAnchorByText("Click for a popup").click();
    assertEquals("Answer for click visible",popup("click"));
  }

  @Test
  public void hoverFillsThePopupAndMovingOutHidesIt() throws Exception
  {
    // A click on the hover anchor must leave the popup hidden; only mouseOver shows it.
    page.getAnchorByText("Hover for a popup").click();
    assertEquals(" hidden",popup("hover"));
    page.getAnchorByText("Hover for a popup").mouseOver();
    assertEquals("Answer for hover visible",popup("hover"));
    page.getAnchorByText("Hover for a popup").mouseOut();
    assertEquals("Answer for hover hidden",popup("hover"));
  }

  @Test
  public void urlFunctionComputesTheUrlInTheBrowser() throws Exception
  {
    page.getAnchorByText("Click for a URL computed in the browser").click();
    assertEquals("Answer for computed visible",popup("computed"));
  }

  @Test
  public void beforeAndAfterActionsRunAroundTheRequest() throws Exception
  {
    page.getAnchorByText("Click to run the before and after actions").click();
    assertEquals("Answer for actions visible",popup("actions"));
    assertEquals("before after",page.getElementById("status").getTextContent());
  }

  @Test
  public void condFalseWritesAPlainLink()
  {
    assertTrue(html.contains("<nobr><a style=\"text-decoration:none\" href=\"javascript:void(0)\">A plain link, cond is false</a></nobr></p>"));
    // No element has id "off", so no popup span is written when cond is false.
    assertNull(page.getElementById("off"));
  }

  @Test
  public void bodyWithItsOwnAnchorGetsNoSecondOne() throws Exception
  {
    assertTrue(html.contains("<nobr style=\"font-weight:bold\" onmouseover=\"cjAjaxEngine('answer.jsp?q=own',own_handler,null,null,null); return false;\" onmouseout=\"apopupVisibility('own',false);\"><a href=\"#own\">Hover this page's own anchor</a></nobr>"));
    page.getAnchorByText("Hover this page's own anchor").mouseOver();
    assertEquals("Answer for own visible",popup("own"));
  }

  @Test
  public void classNamesReplaceTheInlineStyles()
  {
    assertTrue(html.contains("<nobr><a class=\"link\" href=\"javascript:void(0)\" onclick="));
    assertTrue(html.contains("<span id=\"classes\" class=\"window\" onmouseover="));
  }

  @Test
  public void eachPopupHasItsOwnHandlerAndTheHelperIsWrittenOnce()
  {
    // Splitting on the text gives one more piece than it has occurrences, so two pieces mean the
    // helper appears once.
    assertEquals(1,html.split("function apopupVisibility").length-1);
    for(String id:new String[]{"click","hover","computed","actions","off","own","classes"})
      assertTrue(id,html.contains("function "+id+"_handler(txt, xmlDoc){document.getElementById('"+id+"').innerHTML=txt;"));
  }

  private static String error(String body,String url)
  {
    AjaxPopupTag tag=new AjaxPopupTag();
    tag.setPageContext(new MockPageContext());
    tag.setBodyContent(new MockBodyContent(body,new MockHttpServletResponse()));
    tag.setUrl(url);
    // Returns null when both tag calls succeed, or the JspException message when one fails.
    try{tag.doAfterBody();tag.doEndTag();return null;}
    catch(JspException e){return e.getMessage();}
  }

  @Test
  public void refusesABlankBodyAndAMissingUrl()
  {
    // A body of only whitespace counts as having no link.
    assertEquals("AjaxPopup tag: could not get a link",error(" \n ","answer.jsp"));
    assertEquals("AjaxPopup tag: you have to set either url or urlFunction",error("Link",null));
  }
}
