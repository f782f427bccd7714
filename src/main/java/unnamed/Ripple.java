/*
 * Holds a ripple's centre coordinates and its progress, which starts at 0.
 */
package unnamed;

class Ripple {
    float progress;
    float x;
    float y;

    Ripple(float xPos, float yPos) {
        this.x = xPos;
        this.y = yPos;
        this.progress = 0.0f;
    }
}
