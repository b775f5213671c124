/*
 * Gives GifDecoder three bytes that are no picture and checks that decode leaves it undecoded.
 */
package com.welmerex.gaea.client.html.view.gif;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

	@Test
	public void aFileThatIsNoPictureIsNotDecoded() {
		// as an image element reads its file
		GifDecoder d = new GifDecoder("unused");
		// The input is set before decode, the order the decoder is used in.
		d.setInput(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		d.decode();
		assertFalse(d.isDecoded());
	}
}
