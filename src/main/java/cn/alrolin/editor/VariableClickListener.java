/*
 * A click listener whose constructor keeps no reference to the given variable and whose onClick
 * does nothing.
 */
package cn.alrolin.editor;

import android.view.View;

public final class VariableClickListener implements View.OnClickListener{
    public VariableClickListener(EditorVariable variable){}

    @Override
    public void onClick(View v){
    }

}
