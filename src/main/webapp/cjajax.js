function cjAjaxEngine(url,handler,unused,beforeAction,afterAction)
{var req=new XMLHttpRequest();
if (beforeAction) beforeAction();
req.onreadystatechange=function()
  {if (req.readyState==4 && req.status==200)
    {handler(req.responseText,req.responseXML);
     if (afterAction) afterAction();
    }
  };
req.open("GET",url,true);
req.send(null);
return false;
}
