/*
 * Builds a placeholder view by inflating the empty_page layout into this LinearLayout, tinting its
 * image with the colour stored by PreferencesNorralix, and filling the image and two text lines
 * from optional XML attributes. Every constructor funnels into init, and the public setters later
 * replace that content at runtime, each asking for a redraw and a new layout pass.
 */
package pelvovio.norralix.com.emptypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyPage extends LinearLayout {

    private ImageView imageView;
    private TextView textView1;
    private TextView textView2;


    public EmptyPage(Context context) {
        super(context);
        init(null, 0, context);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, context);
    }

    public EmptyPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, context);
    }

    private void init(AttributeSet attrs, int defStyle, Context context) {

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children here, so the findViewById lookups
        // below must come after it.
        inflater.inflate(R.layout.empty_page, this);


        imageView = (ImageView) findViewById(R.id.imageEmpty);
        // The tint is read once here, so a colour saved later does not recolour existing
        // instances.
        imageView.setColorFilter(PreferencesNorralix.getColor(context));

        textView1 = (TextView) findViewById(R.id.textEmpty1);
        textView2 = (TextView) findViewById(R.id.textEmpty2);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.EmptyPage, defStyle, 0);

        Drawable img = a.getDrawable(R.styleable.EmptyPage_imageEmpty);
        // A missing attribute yields null, leaving whatever the layout itself shows.
        if (img != null) {
            setImg(img);
        }

        String text1 = a.getString(R.styleable.EmptyPage_text1);
        if (text1 != null) {
            setTextView1(text1);
        }

        String text2 = a.getString(R.styleable.EmptyPage_text2);
        if (text2 != null) {
            setTextView2(text2);
        }

        // Recycling must follow the last read from the typed array.
        a.recycle();
    }


    public void setImg(Drawable img) {
        imageView.setImageDrawable(img);
        invalidate();
        // Layout is requested because new content can change the view's size.
        requestLayout();
    }

    public void setTextView1(String text) {
        textView1.setText(text);
        invalidate();
        requestLayout();
    }

    public void setTextView2(String text) {
        textView2.setText(text);
        invalidate();
        requestLayout();
    }
}
