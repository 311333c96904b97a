/*
 * Each update advances the emitter's age, emits whole particles from a fractional budget, then
 * steps the particles and removes expired ones. Draw renders the particles that remain. Each
 * particle keeps its own position, velocity, scale and fade, read from objectProperties when it is
 * created, and makes its sprite lazily on the GL thread.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Emits particles from its position for its duration: at most numberOfObjectsToEmitPerSecond, at
 * most maximumNumberOfObjectsActive at once and maximumNumberOfObjectsToEmit in all. Each particle
 * shows the objectProperties' image, lives objectProperties' duration seconds, grows by scaleFactor
 * each step from scaleX/scaleY and fades to targetAlphaMult. The node leaves the scene graph when
 * it has stopped and its last particle has gone. A message {"duration": 0} stops it.
 */
public class EmitterNode extends SceneNode {

    public enum EmitterType {
        ET_POINT
    }

    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<Particle>();
    private HashMap<String, Object> objectProperties;
    private float duration;
    private float emitRate;
    private int maximumActive;
    private int maximumToEmit;
    /**
     * Seconds of timestep summed over updates, compared with duration.
     */
    private float age;
    /**
     * Fractional particles owed; only whole ones are emitted.
     */
    private float toEmit;
    private int emitted;

    public EmitterNode(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initWithData(HashMap<String, Object> data) {
        // Every key except objectProperties must be present with the boxed type cast here, or the
        // cast or the unboxing throws.
        setPosition((PointF) data.get("position"));
        objectProperties = (HashMap<String, Object>) data.get("objectProperties");
        duration = (Float) data.get("duration");
        emitRate = (Float) data.get("numberOfObjectsToEmitPerSecond");
        maximumActive = (Integer) data.get("maximumNumberOfObjectsActive");
        maximumToEmit = (Integer) data.get("maximumNumberOfObjectsToEmit");
        setRadius((Float) data.get("diameter") * 0.5f);
    }

    @Override
    public void processMessage(HashMap<String, Object> message) {
        // Setting duration at or below the current age stops emission at the next update; live
        // particles still finish.
        if (message.containsKey("duration")) {
            duration = (Float) message.get("duration");
        }
    }

    public int activeParticleCount() {
        return particles.size();
    }

    @Override
    public void update(double timestep, double nominalTimestepFactor) {
        age += timestep;
        // This is decided before emitting, so the step that emits the last allowed particle does
        // not yet count as stopped.
        boolean emitting = age < duration && emitted < maximumToEmit;
        if (emitting) {
            // At 30 per second with a 0.05 s step, 1.5 is added: one particle comes out and 0.5
            // carries over to the next step.
            toEmit += emitRate * (float) timestep;
            while (toEmit >= 1.0f && particles.size() < maximumActive && emitted < maximumToEmit) {
                particles.add(new Particle());
                emitted++;
                toEmit -= 1.0f;
            }
            // Caps the carry-over at one, so steps blocked by maximumActive do not save up a burst
            // for later.
            toEmit = Math.min(toEmit, 1.0f);
        }
        // Iterates over a copy because expired particles are removed from the list inside the
        // loop.
        for (Particle particle : new ArrayList<Particle>(particles)) {
            if (!particle.update(timestep, nominalTimestepFactor)) {
                particles.remove(particle);
                particle.shutdown();
            }
        }
        if (!emitting && particles.isEmpty()) {
            removeFromScenegraph();
        }
    }

    @Override
    public void draw(float[] projectionMatrix, boolean projectionMatrixChanged) {
        for (Particle particle : particles) {
            particle.draw(projectionMatrix, projectionMatrixChanged);
        }
    }

    @Override
    public void recreateAssets() {
        // Drops every particle's sprite; each sprite is made again on its next draw because the
        // field is back to null.
        for (Particle particle : particles) {
            particle.shutdown();
        }
    }

    @Override
    public void shutdown() {
        recreateAssets();
        particles.clear();
    }

    private float property(String key, float defaultValue) {
        Object value = objectProperties.get(key);
        // A value of any type other than Float, such as Double, falls back to the default.
        return value instanceof Float ? (Float) value : defaultValue;
    }

    private final class Particle {
        /**
         * A copy of the emitter's position at creation, so later moves of the emitter do not move
         * the particle.
         */
        private final PointF position = EmitterNode.this.position();
        private final PointF velocity;
        private final float lifetime = property("duration", 1.0f);
        private final float targetAlpha = property("targetAlphaMult", 0.0f);
        private final float growth = property("scaleFactor", 1.0f);
        private final float rotateZ = property("rotateZ", 0.0f);
        private float scaleX = property("scaleX", 1.0f);
        private float scaleY = property("scaleY", 1.0f);
        private float life;
        private float alpha = 1.0f;
        private Sprite sprite;

        Particle() {
            // A uniformly random angle in [0, 2π), so particles fly off in every direction at the
            // same speed.
            float angle = random.nextFloat() * (float) (2.0 * Math.PI);
            float speed = property("speed", 0.0f);
            velocity = new PointF((float) Math.cos(angle) * speed, (float) Math.sin(angle) * speed);
        }

        boolean update(double timestep, double nominalTimestepFactor) {
            life += timestep;
            position.offset(velocity.x * (float) timestep, velocity.y * (float) timestep);
            // Growth is applied per nominal step: a growth of 1.02 with a factor of 2 gives 1.02²
            // = 1.0404.
            float factor = (float) Math.pow(growth, nominalTimestepFactor);
            scaleX *= factor;
            scaleY *= factor;
            // Fades linearly from 1 to targetAlpha over the lifetime, then holds. With a lifetime
            // of 2, a life of 1 and a target of 0, alpha is 0.5.
            alpha = 1.0f + (targetAlpha - 1.0f) * Math.min(1.0f, life / lifetime);
            return life < lifetime;
        }

        /**
         * The sprite is made here, on the GL thread. Without an image nothing is drawn.
         */
        void draw(float[] projectionMatrix, boolean projectionMatrixChanged) {
            Object image = objectProperties.get("image");
            if (sprite == null && image != null) {
                sprite = new SpriteOpenGLImpl(getContext(), (String) objectProperties.get("identifier"), (String) image, null);
                // Forces the projection through, so the newly made sprite gets it even on a frame
                // where the projection has not changed.
                projectionMatrixChanged = true;
            }
            if (sprite != null) {
                float[] matrix = new float[16];
                Matrix.setIdentityM(matrix, 0);
                Matrix.translateM(matrix, 0, position.x, position.y, 0.0f);
                // Particles turn about z, in the screen plane, unlike SceneNode's x and y
                // rotation.
                Matrix.rotateM(matrix, 0, (float) Math.toDegrees(rotateZ), 0.0f, 0.0f, 1.0f);
                Matrix.scaleM(matrix, 0, scaleX, scaleY, 1.0f);
                sprite.setMatrix(matrix);
                sprite.setAlphaMultiplier(alpha * alphaMultiplier());
                sprite.drawWithProjectionMatrix(projectionMatrix, projectionMatrixChanged);
            }
        }

        void shutdown() {
            if (sprite != null) {
                sprite.shutdown();
                sprite = null;
            }
        }
    }
}
