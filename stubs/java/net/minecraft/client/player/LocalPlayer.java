package net.minecraft.client.player;

/** Stand-in for the player in the world: the direction of its view, yaw and pitch in degrees (pitch from -90 to 90). */
public class LocalPlayer {
    private float yRot;
    private float xRot;

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.clamp(xRot, -90f, 90f);
    }
}
