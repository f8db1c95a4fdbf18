// The app's mobile player script, put in place of a deck's html5/data/player/playermobile.js when the
// deck is decrypted (DecryptionManager): the loaded page starts on its first slide.
window.addEventListener('load', function () {
    goToSlide(1);
});
