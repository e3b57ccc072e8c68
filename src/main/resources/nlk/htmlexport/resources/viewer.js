  // Pop-up menus of the resources linked to a concept of an exported Cmap.
  var shownPopUp = null;

  function popDown() {
    if (shownPopUp != null) {
      shownPopUp.style.visibility = "hidden";
      shownPopUp = null;
    }
  }

  function popUpEvt(evt, id) {
    popDown();
    var div = document.getElementById(id);
    if (div == null) return;
    evt = evt || window.event;
    var x = evt.pageX, y = evt.pageY;
    if (x == null) {
      x = evt.clientX + document.body.scrollLeft;
      y = evt.clientY + document.body.scrollTop;
    }
    div.style.left = (x + 5) + "px";
    div.style.top = (y + 5) + "px";
    div.style.visibility = "visible";
    shownPopUp = div;
  }

  function openResource(evt, url, width, height) {
    popDown();
    window.open(url, "_blank");
  }
