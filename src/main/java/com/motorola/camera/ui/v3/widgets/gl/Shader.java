package com.motorola.camera.ui.v3.widgets.gl;

import android.opengl.GLES20;

import java.util.EnumMap;

/**
 * A linked shader program with its attributes and uniforms, looked up by name once when it is
 * built. Textures draw with it as: use(), set attributes, pushAttributes(), set uniforms, draw.
 */
public class Shader {
    /**
     * Attribute arrays enabled by the program in use. use() disables them, so an array that one
     * program enabled does not stay enabled for the next.
     */
    private static final boolean[] sEnabledArrays =
            new boolean[ProgramAttribute.AttributeKey.values().length];

    private final int mProgram;

    private final EnumMap<ProgramAttribute.AttributeKey, ProgramAttribute> mAttributes =
            new EnumMap<ProgramAttribute.AttributeKey, ProgramAttribute>(
                    ProgramAttribute.AttributeKey.class);

    private final EnumMap<ProgramUniform.UniformKey, ProgramUniform> mUniforms =
            new EnumMap<ProgramUniform.UniformKey, ProgramUniform>(
                    ProgramUniform.UniformKey.class);

    /**
     * @param program a linked program whose attributes were bound to the AttributeKey ordinals
     */
    Shader(int program) {
        mProgram = program;
        for (ProgramAttribute.AttributeKey key : ProgramAttribute.AttributeKey.values()) {
            int location = GLES20.glGetAttribLocation(program, key.getName());
            mAttributes.put(key, new ProgramAttribute(key, location));
        }
        for (ProgramUniform.UniformKey key : ProgramUniform.UniformKey.values()) {
            mUniforms.put(key, new ProgramUniform(GLES20.glGetUniformLocation(program,
                    key.getName())));
        }
    }

    /**
     * Makes this program current and forgets the attributes described for an earlier draw.
     */
    public void use() {
        GLES20.glUseProgram(mProgram);
        for (int i = 0; i < sEnabledArrays.length; i++) {
            if (sEnabledArrays[i]) {
                GLES20.glDisableVertexAttribArray(i);
                sEnabledArrays[i] = false;
            }
        }
        for (ProgramAttribute attribute : mAttributes.values()) {
            attribute.reset();
        }
    }

    /**
     * Never null: an attribute the program does not declare is kept too, and pushing it does
     * nothing.
     */
    public ProgramAttribute getProgramAttribute(ProgramAttribute.AttributeKey key) {
        return mAttributes.get(key);
    }

    /**
     * Hands GL every attribute set since use() or the last push.
     */
    public void pushAttributes() {
        for (ProgramAttribute attribute : mAttributes.values()) {
            if (attribute.isDirty() && attribute.push()) {
                // ShaderFactory binds the attributes to the key ordinals before linking
                int location = attribute.getLocation();
                if (location < sEnabledArrays.length) {
                    sEnabledArrays[location] = true;
                }
            }
        }
    }

    public void setUniformValue(ProgramUniform.UniformKey key, float value) {
        mUniforms.get(key).set(value);
    }

    public void setUniformValue(ProgramUniform.UniformKey key, int value) {
        mUniforms.get(key).set(value);
    }

    public void setUniformValue(ProgramUniform.UniformKey key, float[] value) {
        mUniforms.get(key).set(value);
    }

    /**
     * Deletes the program. The object must not be used afterwards.
     */
    void delete() {
        GLES20.glDeleteProgram(mProgram);
    }

    @Override
    public String toString() {
        return "Shader{program:" + mProgram + "}";
    }
}
