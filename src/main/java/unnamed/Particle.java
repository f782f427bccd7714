/*
 * Holder for one particle's drawing parameters: a base position with X and Y amplitudes, a speed,
 * a phase, a peak alpha and RGB components, all set by the constructor and left package-visible
 * and mutable.
 */
package unnamed;

class Particle {
    float ampX;
    float ampY;
    float baseX;
    float baseY;
    int maxAlpha;
    float phase;
    float speed;
    int r;
    int g;
    int b;

    Particle(float baseX, float baseY, float ampX, float ampY, float speed, float phase, int maxAlpha, int r, int g, int b) {
        this.baseX = baseX;
        this.baseY = baseY;
        this.ampX = ampX;
        this.ampY = ampY;
        this.speed = speed;
        this.phase = phase;
        this.maxAlpha = maxAlpha;
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
