/*
 * Four named scaling choices for fitting an image into its target.
 */
package app.imageloader;

enum ScaleMode {
    FitXY,
    CenterCrop,
    FitCenter,
    CenterInside
}
