/*
 * A placeholder layout that stands in for a bound content view while data loads or when it is
 * missing. It holds a retry button centred in itself, with a message text above it. The page calls
 * loading, success, error, networkError or empty to choose which view shows and what text appears.
 * The page wires the button through buttonClick, which calls one of the page's methods by name
 * through reflection. bindView should be called before the state methods, because each one hides
 * or shows the bound view only when one is set.
 */
package com.quaviza.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviza.nbvolunteer.R;

import java.lang.reflect.Method;

/**
 * @Description 空视图标识，点击事件由当前页面传入
 * @ClassName EmptyView
 */
public class EmptyView extends RelativeLayout {
    private Button button;
    private TextView textView;
    private int emptyInfo = R.string.data_empty;
    private int loadingInfo = R.string.loading;
    private int loadingError = R.string.loading_error;
    private int networkError = R.string.network_error;
    private View bindView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        // The button is inflated with no parent, so it uses the WRAP_CONTENT params built below.
        // The id set next is the anchor for the text view's ABOVE rule.
        button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.emptyview_button, null);
        button.setId(R.id.id_emptyview_btn);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(button, params);

        textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.emptyview_textview, null);
        textView.setText(loadingInfo);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ABOVE, R.id.id_emptyview_btn);
        addView(textView, params);
    }

    /**
     * Only true has any effect; false leaves the current state as it is. The button is INVISIBLE
     * rather than GONE, so it still takes up space and the text keeps its place above it.
     */
    public void loading(boolean flag) {
        if(flag){
            if (bindView != null) {
                bindView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
            button.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(loadingInfo);
        }
    }

    /**
     * Hides this view and shows the bound content; the button and text are left as they were.
     */
    public void success() {
        setVisibility(View.GONE);
        if (bindView != null) {
            bindView.setVisibility(View.VISIBLE);
        }
    }

    public void error() {
        if (bindView != null) {
            bindView.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(loadingError);
    }

    public void networkError() {
        if (bindView != null) {
            bindView.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(networkError);
    }

    public void empty() {
        if (bindView != null) {
            bindView.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(emptyInfo);
    }

    public void bindView(View view) {
        this.bindView = view;
    }

    public void buttonClick(final Object base, final String method, final Object... parameters) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameter types come from each argument's runtime class, so the named method
                // must declare exactly those types. A primitive int parameter will not match a
                // boxed Integer argument. A null argument makes getClass throw
                // NullPointerException.
                Class[] paramsTypes = new Class[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    paramsTypes[i] = parameters[i].getClass();
                }
                try {
                    // getDeclaredMethod searches only the base object's own class, not its
                    // superclasses, and setAccessible allows private methods to be called. Any
                    // failure, such as a missing method, only prints a stack trace.
                    Method m = base.getClass().getDeclaredMethod(method, paramsTypes);
                    m.setAccessible(true);
                    m.invoke(base, parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
