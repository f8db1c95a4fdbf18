// The app's player helper, put in place of a deck's html5/data/player/playerhelper.js when the deck
// is decrypted (DecryptionManager). goToSlide(n) (R.string.html5_go_to_slide) shows slide n, counted
// from 1, and tells the app through a savoppt: address (HTML5WebView).
function goToSlide(index) {
    var slide = document.getElementById('slide' + index);
    if (slide) {
        slide.scrollIntoView();
        window.location.href = 'savoppt://slide?slideIndex=' + index;
    }
}
