import com.fentanix.api.core.Factory;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.util.classloader.CodeModuleClassLoader;

import java.io.File;
import java.util.List;

/**
 * Loads a class through CodeModuleClassLoader.getInstance and prints the class and its loader.
 * Usage: CodeModuleExample &lt;Code Module id | jar path&gt; &lt;class name&gt;. An existing file is a
 * jar (a JBOJ of one); anything else is the id of a Code Module in the content engine's store.
 */
public class CodeModuleExample {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: CodeModuleExample <Code Module id | jar path> <class name>");
            System.exit(2);
        }
        ClassLoader loader;
        if (new File(args[0]).isFile()) {
            loader = CodeModuleClassLoader.getInstance(List.of(new File(args[0]).toURI().toURL()), null, false, false, null);
        } else {
            // the stand-in store does not check the object store id
            loader = CodeModuleClassLoader.getInstance(new Id("ExampleOS"), new Id(args[0]), false, false,
                    Factory.Connection.getConnection("local"), null);
        }
        Class<?> loaded = loader.loadClass(args[1]);
        System.out.println(loaded + " loaded by " + loaded.getClassLoader());
    }
}
