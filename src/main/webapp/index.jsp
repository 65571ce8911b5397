<%@ taglib prefix="cj" uri="/WEB-INF/cjajax.tld" %>
<html>
<head>
<title>Ajax popup tag</title>
<script src="cjajax.js"></script>
<script>
function computedUrl(){return "answer.jsp?q=computed";}
function beforeFetch(){document.getElementById("status").innerHTML="before";}
function afterFetch(){document.getElementById("status").innerHTML+=" after";}
</script>
<style>.link{color:green}.window{position:absolute;visibility:hidden;border:1px solid blue}</style>
</head>
<body>
<p><cj:ajaxpopup id="click" url="answer.jsp?q=click">Click for a popup</cj:ajaxpopup></p>
<p><cj:ajaxpopup id="hover" url="answer.jsp?q=hover" onMouse="true" onClick="false">Hover for a popup</cj:ajaxpopup></p>
<p><cj:ajaxpopup id="computed" urlFunction="computedUrl">Click for a URL computed in the browser</cj:ajaxpopup></p>
<p><cj:ajaxpopup id="actions" url="answer.jsp?q=actions" beforeAction="beforeFetch" afterAction="afterFetch">Click to run the before and after actions</cj:ajaxpopup> <span id="status"></span></p>
<p><cj:ajaxpopup id="off" url="answer.jsp?q=off" cond="false">A plain link, cond is false</cj:ajaxpopup></p>
<p><cj:ajaxpopup id="own" url="answer.jsp?q=own" style="font-weight:bold" onMouse="true"><a href="#own">Hover this page's own anchor</a></cj:ajaxpopup></p>
<p><cj:ajaxpopup id="classes" url="answer.jsp?q=classes" className="link" windowClassName="window">Click for a popup styled by classes</cj:ajaxpopup></p>
</body>
</html>
