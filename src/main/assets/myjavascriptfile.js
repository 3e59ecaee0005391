// Links that lead off the site open in the browser through the Android bridge.
$(document).on('click', 'a[href^="http"]', function (event) {
	if (this.hostname !== window.location.hostname) {
		event.preventDefault();
		Android.showToast(this.href);
	}
});
