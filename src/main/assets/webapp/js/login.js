// Calls to the app through the object the app exposes (wrapperBridgeAndroid)
function callHandler(handle, msg) {
	wrapperBridgeAndroid.jsHandler(handle, msg);
}

function loginLoaded() {
	wrapperBridgeAndroid.onLoadFinished();
}

function sendLogin() {
	callHandler('onLogin', JSON.stringify({
		user: document.getElementById('user').value,
		password: document.getElementById('password').value
	}));
	return false;
}

function sendPromoCode() {
	callHandler('onPromoCode', document.getElementById('promocode').value);
	return false;
}
