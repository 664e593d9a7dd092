/*
 * Navigation of the results of the r01f search tag: each call runs a function of the search
 * module (a SearchRPCExec) through the RPC servlet form oRpcForm, as an xmlRPC call.
 */
function SearchNav(oRpcForm, rpcExecName, searchID) {
	this.oRpcForm = oRpcForm;
	this.rpcExecName = rpcExecName;
	this.searchID = searchID;
}
SearchNav.prototype._call = function(functionName, extraParams) {
	var xml = "<rpcCall module='" + this.rpcExecName + "'><function name='" + functionName + "'>"
			+ "<param name='param1' type='String'>" + this.searchID + "</param>" + extraParams
			+ "</function></rpcCall>";
	var field = this.oRpcForm.elements["xmlRPC"];
	if (!field) {
		field = document.createElement("input");
		field.type = "hidden";
		field.name = "xmlRPC";
		this.oRpcForm.appendChild(field);
	}
	field.value = xml;
	this.oRpcForm.submit();
};
SearchNav.prototype.prevPg = function() { this._call("buscadorPrevPg", ""); };
SearchNav.prototype.nextPg = function() { this._call("buscadorNextPg", ""); };
SearchNav.prototype.pg = function(n) { this._call("buscadorPg", "<param name='param2' type='int'>" + n + "</param>"); };
