/*
 * Stand-in for the class the data-binding build step generates in androidx.databinding for an
 * app: the merged mapper that DataBindingUtil asks, holding the app's own mapper.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.att.android.tablet.attmessages.DataBinderMapperImpl());
    }
}
