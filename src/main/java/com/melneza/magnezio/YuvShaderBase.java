package com.melneza.magnezio;

/**
 * Describes a source's size, the view's size and the picture's aspect for the given shader.
 */
public abstract class YuvShaderBase
{
	final MgGLYUVShader shader;
	
    protected YuvShaderBase(final MgGLYUVShader glYuvShader)
    {
    	shader = glYuvShader;
    }
    
    abstract int getSourceWidth();
    
    abstract int getSourceHeight();
    
    abstract int getViewWidth();
    
    abstract int getViewHeight();
    
    abstract float getAspectW();
    
    abstract float getAspectH();
}
