/*
 * Drives the paint window under Robolectric, so that strokes become real pixels that can be read
 * back. Each test gets a window from the launcher icon or from show and draws on it with drag. It
 * picks actions from the popup that the "more" button opens, then checks the saved PNG in the
 * "Tiny Paint" folder or a bitmap rendered from the canvas view. The save page takes the canvas's
 * place as the first child of paint_body and is reached by child position, which page and save
 * rely on.
 */
package com.zalrivex.tinyapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import wei.mark.standout.ui.Window;

/**
 * Native graphics mode makes drawing on a Canvas write real pixels, so render and the decoded PNG
 * have colours to check.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest extends Windows {
    File folder = folder("Tiny Paint");

    @Test
    public void aDrawingInTwoColoursIsSavedAndOpensInANewWindow() {
        ServiceController<Paint> paint = launch(R.id.main_paint, Paint.class);
        Window window = paint.get().getWindow(0);
        View canvas = window.findViewById(R.id.paint_canvas);
        // A horizontal stroke from (20, 50) to (120, 50), so pixel (70, 50) lies on it; the second
        // stroke at y 150 covers (70, 150) the same way.
        drag(canvas, 20, 50, 100, 0);
        click(window.findViewById(R.id.paint_more));
        click(popup().findViewById(R.id.paint_color));
        GridView grid = (GridView) popup().findViewById(R.id.paint_colorgrid);
        // The grid must offer 40 colours; clicking position 1 sets the colour of the next stroke,
        // which the red pixel below confirms.
        assertEquals(40, grid.getCount());
        grid.performItemClick(null, 1, 0);
        drag(canvas, 20, 150, 100, 0);

        save(window, "two", false);
        Bitmap png = BitmapFactory.decodeFile(new File(folder, "two.png").getPath());
        // The first stroke was drawn before any pick and comes out white; the second carries the
        // picked red.
        assertEquals(Color.WHITE, png.getPixel(70, 50));
        assertEquals(Color.RED, png.getPixel(70, 150));
        assertEquals(window.findViewById(R.id.paint_topbar), ((ViewGroup) window.findViewById(R.id.paint_main)).getChildAt(0));

        // A second window in the same service opens the file; item 0 of the list is the only file
        // saved so far.
        showAnother(paint);
        Window second = paint.get().getWindow(1);
        click(second.findViewById(R.id.paint_more));
        click(popup().findViewById(R.id.paint_open));
        ListView list = (ListView) page(second).getChildAt(0);
        list.performItemClick(null, 0, 0);
        // Runs the posted loading before the canvas is drawn into a bitmap.
        idle();
        Bitmap shown = render(second.findViewById(R.id.paint_canvas));
        assertEquals(Color.WHITE, shown.getPixel(70, 50));
        assertEquals(Color.RED, shown.getPixel(70, 150));
        assertEquals("two", second.notes_filename);
    }

    @Test
    public void undoRemovesTheLastStrokeOnlyAndClearRemovesAll() {
        Window window = show(Paint.class).get().getWindow(0);
        View canvas = window.findViewById(R.id.paint_canvas);
        drag(canvas, 20, 50, 100, 0);
        drag(canvas, 20, 150, 100, 0);
        click(window.findViewById(R.id.paint_more));
        click(popup().findViewById(R.id.paint_undo));
        Bitmap shown = render(canvas);
        assertEquals(Color.WHITE, shown.getPixel(70, 50));
        // Undo drops only the last stroke; 0 is a fully transparent pixel, so the canvas paints no
        // background of its own.
        assertEquals(0, shown.getPixel(70, 150));

        click(window.findViewById(R.id.paint_more));
        click(popup().findViewById(R.id.paint_clear));
        assertEquals(0, render(canvas).getPixel(70, 50));
    }

    @Test
    public void aTakenNameIsRefusedUnlessOverwriteIsTicked() throws Exception {
        Window window = show(Paint.class).get().getWindow(0);
        View canvas = window.findViewById(R.id.paint_canvas);
        drag(canvas, 20, 50, 100, 0);
        save(window, "taken", false);
        byte[] first = Files.readAllBytes(new File(folder, "taken.png").toPath());
        drag(canvas, 20, 150, 100, 0);
        save(window, "taken", false);
        // A second save under a taken name without overwrite shows this toast and leaves the
        // file's bytes as they were.
        assertEquals("Выбери другое имя", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(first, Files.readAllBytes(new File(folder, "taken.png").toPath()));
        click(((ViewGroup) page(window).getChildAt(2)).getChildAt(1));

        save(window, "taken", true);
        // With overwrite ticked the file is replaced, and pixel (70, 150) now holds the second,
        // white stroke.
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(new File(folder, "taken.png").getPath()).getPixel(70, 150));
        // The canvas is again the first child of the body, so the save page has gone.
        assertEquals(canvas, ((ViewGroup) window.findViewById(R.id.paint_body)).getChildAt(0));
    }

    /**
     * Whatever is shown as the first child of paint_body: the canvas normally, the save or open
     * page while one is up.
     */
    static ViewGroup page(Window window) {
        return (ViewGroup) ((ViewGroup) window.findViewById(R.id.paint_body)).getChildAt(0);
    }

    /**
     * Child 0 of the page is the name field, child 1 the overwrite box and child 2 a row whose
     * first button saves; the name has no extension, and the tests read name + ".png".
     */
    static void save(Window window, String name, boolean overwrite) {
        click(window.findViewById(R.id.paint_more));
        click(popup().findViewById(R.id.paint_save));
        ((EditText) page(window).getChildAt(0)).setText(name);
        ((CheckBox) page(window).getChildAt(1)).setChecked(overwrite);
        click(((ViewGroup) page(window).getChildAt(2)).getChildAt(0));
    }

    /**
     * Draws the view into a new ARGB bitmap of its laid-out size; pixels that nothing paints stay
     * 0.
     */
    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
