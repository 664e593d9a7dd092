/*
 * Browser objects called by the JavaScript that XTag.getJavaScript() generates: XTag reads the
 * controls inside a container element (list items repeat their ids, so every lookup stays within
 * the container), XMLNode and XMLAttribute build the XML, getNodeListFromDivs builds a list node.
 */
function XTag(container) {
	this.container = container;
}
// The elements with this id inside root: one element, an Array of them, or null
XTag.prototype._find = function(root, id) {
	var found = new Array();
	var all = root.getElementsByTagName("*");
	for (var i = 0; i < all.length; i++) {
		if (all[i].id == id) found.push(all[i]);
	}
	return found.length == 0 ? null : (found.length == 1 ? found[0] : found);
};
// The control of an id, or the controls of a path "id/element"
XTag.prototype.getElementTag = function(id) {
	var path = id.split("/");
	var found = this._find(this.container, path[0]);
	if (found != null && path.length > 1) found = this._find(found instanceof Array ? found[0] : found, path[1]);
	return found;
};
// A text control's value, a select's selected option (Array with codigo and descripcion), or the element itself
XTag.prototype.getElement = function(id) {
	var el = this.getElementTag(id);
	if (el == null) return null;
	var tag = el.tagName.toUpperCase();
	if (tag == "SELECT") {
		var option = new Array();
		var selected = el.selectedIndex >= 0 ? el.options[el.selectedIndex] : null;
		option["codigo"] = selected != null ? selected.value : "";
		option["descripcion"] = selected != null ? selected.text : "";
		return option;
	}
	if (tag == "INPUT" || tag == "TEXTAREA") return el.value;
	return el;
};
// The item containers (id itemId) of the list whose id is listId
XTag.prototype.getElementList = function(listId, itemId) {
	var list = this.getElementTag(listId);
	var items = list != null ? this._find(list, itemId) : null;
	return items == null ? new Array() : (items instanceof Array ? items : new Array(items));
};

function _xmlEscape(text, quote) {
	text = String(text).replace(/&/g, "&amp;").replace(/</g, "&lt;");
	return quote ? text.replace(/'/g, "&apos;") : text.replace(/>/g, "&gt;");
}

function XMLAttribute(name, value) {
	this.name = name;
	this.value = value;
}
XMLAttribute.prototype.toString = function() {
	return this.name + "='" + _xmlEscape(this.value, true) + "'";
};

function XMLNode(name, text) {
	this.name = name;
	this.nodeText = text;
	this.nodes = new Array();
	this.attributes = new Array();
}
XMLNode.prototype.addNode = function(node) {
	if (node != null) this.nodes.push(node);
};
XMLNode.prototype.addAttribute = function(attribute) {
	if (attribute != null && attribute.value != null) this.attributes.push(attribute);
};
// A text that the generated code wraps in a CDATA section is written as it is
XMLNode.prototype.toString = function() {
	var xml = "<" + this.name;
	for (var i = 0; i < this.attributes.length; i++) xml += " " + this.attributes[i].toString();
	var text = this.nodeText == null ? "" : String(this.nodeText);
	if (text == "" && this.nodes.length == 0) return xml + "/>";
	xml += ">" + (text.indexOf("<![CDATA[") == 0 ? text : _xmlEscape(text, false));
	for (var j = 0; j < this.nodes.length; j++) xml += this.nodes[j].toString();
	return xml + "</" + this.name + ">";
};

// The list node name, with the node that the function functionName gives for each container
function getNodeListFromDivs(containers, name, functionName) {
	var list = new XMLNode(name);
	for (var i = 0; i < containers.length; i++) list.addNode(window[functionName](containers[i]));
	return list;
}
