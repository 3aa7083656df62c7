package androidx.databinding;

/**
 * The data-binding compiler writes this class into each app that uses data binding: DataBindingUtil
 * finds the app's binding classes through it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.ralvalio.connectemm.DataBinderMapperImpl());
  }
}
