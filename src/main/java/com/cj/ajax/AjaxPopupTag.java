/*
 * A JSP body tag that turns its trimmed body into a link and adds a hidden span that serves as a
 * popup. Clicking the link, or hovering over it, calls cjAjaxEngine with either a quoted url or
 * the result of urlFunction. The generated id_handler then puts the response text into the span
 * and shows it. doStartTag buffers the body, doAfterBody captures and clears it, and doEndTag
 * checks the input, writes scripts, link and span, then calls dropData so the instance can be
 * reused. A page-scope marker makes sure the shared apopupVisibility script is written once per
 * page.
 */
package com.cj.ajax;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AjaxPopupTag extends BodyTagSupport
{
  /**
   * Page-scope attribute key whose presence means apopupVisibility has already been written on
   * this page.
   */
  private static final String POPUP_MARK="jxpptgcj2006";
  private static final String DEF_LINKSTYLE="text-decoration:none";
  /**
   * Default popup look: absolutely positioned and hidden until the handler makes it visible.
   */
  private static final String DEF_WINDOWSTYLE="position:absolute;visibility:hidden;background-color:yellow;padding:3px;border-style:solid;border-color:black;border-width:1px;margin-top:5px;";
  private static final String DEF_ID="apopup";

  private boolean onClick=true;
  private boolean onMouse=false;
  /**
   * Names the popup span, the id_handler function and the apopupVisibility target, so tags on one
   * page need different ids to keep their popups apart.
   */
  private String id=DEF_ID;
  private String style=null;
  private String className=null;
  private String url=null;
  private String urlFunction=null;
  private String windowStyle=null;
  private String windowClassName=null;
  private String beforeAction=null;
  private String afterAction=null;
  /**
   * When false, the link is written without Ajax handlers and no popup span is emitted.
   */
  private boolean cond=true;

  /**
   * Filled by doAfterBody and read by doEndTag.
   */
  private String sBody=null;

  public void setCond(boolean cond){this.cond=cond;}
  public boolean getCond(){return cond;}
  public void setBeforeAction(String beforeAction){this.beforeAction=beforeAction;}
  public String getBeforeAction(){return this.beforeAction;}
  public void setAfterAction(String afterAction){this.afterAction=afterAction;}
  public String getAfterAction(){return this.afterAction;}
  public void setId(String id){this.id=id;}
  public String getId(){return this.id;}
  public void setOnClick(boolean onClick){this.onClick=onClick;}
  public boolean getOnClick(){return onClick;}
  public void setOnMouse(boolean onMouse){this.onMouse=onMouse;}
  public boolean getOnMouse(){return this.onMouse;}
  public void setStyle(String style){this.style=style;}
  public void setClassName(String className){this.className=className;}
  public void setWindowStyle(String windowStyle){this.windowStyle=windowStyle;}
  public void setWindowClassName(String windowClassName){this.windowClassName=windowClassName;}
  public void setUrl(String url){this.url=url;}
  public String getUrl(){return this.url;}
  public void setUrlFunction(String urlFunction){this.urlFunction=urlFunction;}
  public String getUrlFunction(){return this.urlFunction;}

  public int doStartTag() throws JspException
  {
    // Buffering lets doAfterBody read the body instead of having it written straight to the page.
    return EVAL_BODY_BUFFERED;
  }

  public int doAfterBody() throws JspException
  {
    BodyContent body=getBodyContent();
    if(body!=null)
    {
      sBody=body.getString();
      // The captured text is written later, wrapped inside the link, by doEndTag.
      body.clearBody();
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException
  {
    StringBuffer sb=new StringBuffer("");

    // A body made only of whitespace trims to empty and fails the check below.
    if(sBody==null) sBody="";else sBody=sBody.trim();
    if(sBody.length()==0) throw new JspException("AjaxPopup tag: could not get a link");
    if(this.url==null && this.urlFunction==null) throw new JspException("AjaxPopup tag: you have to set either url or urlFunction");
    
    //check minimal presence properties
    if(this.id==null)this.id=DEF_ID;
    // These defaults are used only when no class name is given, because a class name takes
    // precedence over the inline style.
    if(this.style==null) this.style=DEF_LINKSTYLE;
    if(this.windowStyle==null) this.windowStyle=DEF_WINDOWSTYLE;


    // Only the first tag on a page finds no marker; that tag writes a visibility helper covering
    // getElementById, document.all and layers. The helper returns false so it can serve as an
    // event result.
    if(pageContext.getAttribute(POPUP_MARK,PageContext.PAGE_SCOPE)==null)
    {
      pageContext.setAttribute(POPUP_MARK,"yes");
      
      sb.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
      sb.append("function apopupVisibility(id,vis)\n");
      sb.append("{var popup; ");
      sb.append("if (document.getElementById) ");
      sb.append("  {popup=document.getElementById(id).style; ");
      sb.append("if (popup) ");
      sb.append("popup.visibility = vis ? \"visible\":\"hidden\"; ");
      sb.append("  } else ");
      sb.append(" if(document.all) ");
      sb.append("  {popup=document.all[id].style; ");
      sb.append("if (popup) ");
      sb.append("popup.visibility = vis ? \"visible\":\"hidden\"; ");
      sb.append("  } else ");
      sb.append(" if(document.layers) ");
      sb.append("  {popup=document.layers[id]; ");
      sb.append("   if (popup) ");
      sb.append("   popup.visibility = vis ? \"show\":\"hide\"; ");
      sb.append("  } ");
      sb.append("return false;");
      sb.append("}\n");
      sb.append("</script>\n");
    }
    
    //handler function
    sb.append("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
    // For example, id "apopup" gives apopup_handler(txt, xmlDoc), which sets the innerHTML of
    // element "apopup" and makes it visible.
    sb.append("function "+id+"_handler(txt, xmlDoc){");
    sb.append("document.getElementById('"+id+"').innerHTML=txt;");
    sb.append("return apopupVisibility('"+id+"',true);}\n");
    sb.append("</script>\n");
    
    //link
    sb.append("<nobr");
    // If the trimmed body starts with "<A " in any case, no anchor is opened here. The class or
    // style then lands on the nobr tag, and the body's own anchor gets no href or onclick.
    if(!sBody.toUpperCase().startsWith("<A ")) sb.append("><a");
    
    if(this.className!=null)
    {
      sb.append(" class=\"");
      sb.append(this.className);
      sb.append("\"");
    }
    else
    {
      sb.append(" style=\"");
      sb.append(this.style);
      sb.append("\"");
    }
    
    if(!sBody.toUpperCase().startsWith("<A "))
      sb.append(" href=\"javascript:void(0)\"");

    if(!sBody.toUpperCase().startsWith("<A ") && cond)
    {
      // With onClick off, the link's click does nothing.
      if(!onClick)
      {
        sb.append(" onclick=\"return false;\"");
      }
      else
      {
        // For urlFunction "getUrl" and id "apopup", this produces
        // cjAjaxEngine(getUrl(),apopup_handler,null,null,null). beforeAction and afterAction are
        // inserted as raw script expressions.
        sb.append(" onclick=\"cjAjaxEngine(");
        if(this.url!=null)
          sb.append("'"+this.url+"'");
        else
          sb.append(this.urlFunction+"()");
        sb.append(","+this.id+"_handler,null");
        if(beforeAction==null) sb.append(",null"); else sb.append(","+this.beforeAction);
        if(afterAction==null) sb.append(",null"); else sb.append(","+this.afterAction);
        sb.append("); return false;\"");
      }
    }
    
    // Hover handlers are added even when the body is its own anchor; in that case they sit on the
    // nobr tag.
    if(onMouse && cond)
    {
       sb.append(" onmouseover=\"cjAjaxEngine(");
       if(this.url!=null)
         sb.append("'"+this.url+"'");
       else
         sb.append(this.urlFunction+"()");
       sb.append(","+this.id+"_handler,null");
       if(beforeAction==null) sb.append(",null"); else sb.append(","+this.beforeAction);
       if(afterAction==null) sb.append(",null"); else sb.append(","+this.afterAction);
       sb.append("); return false;\"");
       
       // Moving the pointer off the link hides the popup.
       sb.append(" onmouseout=\"apopupVisibility('");
       sb.append(this.id);
       sb.append("',false);\"");
    }
    sb.append(">");
    sb.append(sBody);
    if(!sBody.toUpperCase().startsWith("<A "))
      sb.append("</a>");
    sb.append("</nobr>");

   //popup window
   if(cond)
   {  	 
    sb.append("<span id=\"");
    sb.append(this.id);
    sb.append("\"");

    if(this.windowClassName !=null)
    {
      sb.append(" class=\"");
      sb.append(this.windowClassName);
      sb.append("\"");
    }
    else
    {
      sb.append(" style=\"");
      sb.append(this.windowStyle);
      sb.append("\"");
    }

    // While the pointer is over the popup it stays visible. Its content starts as a single space
    // until the handler fills it.
    sb.append(" onmouseover=\"apopupVisibility('");
    sb.append(this.id);
    sb.append("',true);\"");

    sb.append(" onmouseout=\"apopupVisibility('");
    sb.append(this.id);
    sb.append("',false);\"");

    sb.append(">");
    sb.append(" ");
    sb.append("</span>");

   }
    
    try
    {
      // Any failure while writing is rethrown as a JspException.
      pageContext.getOut().write(sb.toString());
    }
    catch(Exception e)
    {
      throw new JspException("AjaxPopupTag: could not save body "+e.toString());
    }

    // Reset after output so a reused tag instance does not carry this use's attributes into the
    // next one.
    dropData();
    return EVAL_PAGE;
  }



  /**
   * Restores every field to the initial value given in its declaration.
   */
  private void dropData()
  {
    this.onClick=true;
    this.onMouse=false;
    this.style=null;
    this.className=null;
    this.windowStyle=null;
    this.windowClassName=null;
    this.url=null;
    this.urlFunction=null;
    this.id=DEF_ID;
    this.sBody=null;
    this.beforeAction=null;
    this.afterAction=null;
    this.cond=true;
  }

  public void release(){dropData();}
}
