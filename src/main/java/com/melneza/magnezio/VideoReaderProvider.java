/*
 * Single-method interface that hands out the current VideoReader.
 */
package com.melneza.magnezio;

interface VideoReaderProvider {
    VideoReader getReader();
}
