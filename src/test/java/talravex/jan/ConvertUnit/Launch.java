/*
 * Starts the app with the billing wallet installed, prints the converter's title, input and result
 * with their units, and saves a PNG of the whole window. NATIVE graphics mode is what makes the
 * drawing produce real pixels.
 */
package talravex.jan.ConvertUnit;

import static talravex.jan.ConvertUnit.Device.text;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app on a device with the billing wallet and shows what the converter screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = Device.fresh();
        Device.installWallet(app);
        Activity converter = Device.launch(app);

        System.out.println("Title:  " + text(converter, R.id.txtTitle));
        System.out.println("Input:  " + text(converter, R.id.textInput) + " " + text(converter, R.id.txtInput));
        System.out.println("Result: " + text(converter, R.id.textOutput) + " " + text(converter, R.id.txtOutput));

        // The decor view already has its laid-out size after launch, so the bitmap matches the
        // window.
        View screen = converter.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target/converter.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
