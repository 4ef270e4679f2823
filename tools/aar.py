#!/usr/bin/env python3
"""Build step for the AARs that pom.xml copies into target/aar/{main,test}.

1. Unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes).
2. Copies each AAR's res/ into target/aar-res, changing what Debian's aapt 1 (API 29) cannot read.
3. Compiles src/main/res and the AAR resources with aapt into target/resources.ap_ (+ R.txt).
4. Writes the R class of each AAR package with the final ids into target/generated-sources/r
   (the R classes shipped in src/main/java are kept as they are).
5. Writes com/android/tools/test_config.properties, where Robolectric finds the manifest and resources.
Usage: python3 tools/aar.py <framework-res.apk>
"""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
TARGET = os.path.abspath('target')
SHIPPED_R = {'com.lorrenix.reader', 'androidx.fragment'}
MANIFEST = os.path.abspath('src/main/AndroidManifest.xml')


def aars(kind):
    folder = os.path.join(TARGET, 'aar', kind)
    return [os.path.join(folder, n) for n in sorted(os.listdir(folder)) if n.endswith('.aar')]


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    jar.extractall(out)


def fix_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    # android:lStar is newer than API 29: keep core's R field through a local attr.
    text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
    # Framework attrs may not be re-declared with a format.
    text = re.sub(r'<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?', r'<attr name="\2"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    return text


def copy_res(aar, out):
    with zipfile.ZipFile(aar) as z:
        files = {}
        for name in z.namelist():
            parts = name.split('/')
            version = re.search(r'-v(\d+)$', parts[1]) if len(parts) > 2 else None
            if (parts[0] == 'res' and len(parts) > 2 and parts[2] and '-b+' not in parts[1]
                    and not (version and int(version.group(1)) >= 30)):
                files[name] = z.read(name)
    # aapt 1 knows no <macro>: each @macro/NAME is replaced by its value.
    macros = {}
    for name, data in files.items():
        if name.startswith('res/values/'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', data.decode('utf-8')))
    for name, data in files.items():
        if name.endswith('.xml'):
            text = data.decode('utf-8')
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            text = fix_values(text) if name.split('/')[1].startswith('values') else text.replace('"@id/', '"@+id/')
            data = text.encode('utf-8')
        path = os.path.join(out, *name.split('/'))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)


def read_r_txt(text):
    """Maps (type, name) to the value text of an R.txt."""
    values = {}
    for line in text.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4:
            values[(parts[1], parts[2])] = parts[3]
    return values


def write_r(package, own, final, out):
    classes = {}
    for (kind, name) in own:
        value = final.get((kind, name))
        if value is None:
            value = '{ }' if own[(kind, name)].startswith('{') else '0'
        if value.startswith('{'):
            field = f'public static final int[] {name} = {value};'
        else:
            field = f'public static final int {name} = {value};'
        classes.setdefault(kind, []).append(field)
    body = '\n'.join(f'  public static final class {kind} {{\n    ' + '\n    '.join(fields) + '\n  }'
                     for kind, fields in sorted(classes.items()))
    path = os.path.join(out, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n{body}\n}}\n')


def main():
    stamp = os.path.join(TARGET, 'aar', '.done')
    inputs = [MANIFEST, __file__] + aars('main') + aars('test') + [
        os.path.join(d, n) for d, _, files in os.walk('src/main/res') for n in files]
    if os.path.exists(stamp) and all(os.path.getmtime(p) <= os.path.getmtime(stamp) for p in inputs):
        return
    res_root = os.path.join(TARGET, 'aar-res')
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    res_dirs = []
    r_txts = []
    for kind, classes in (('main', 'classes'), ('test', 'test-classes')):
        for aar in aars(kind):
            unpack_classes(aar, os.path.join(TARGET, classes))
            out = os.path.join(res_root, os.path.basename(aar)[:-4])
            copy_res(aar, out)
            if os.path.isdir(os.path.join(out, 'res')):
                res_dirs += ['-S', os.path.join(out, 'res')]
            with zipfile.ZipFile(aar) as z:
                package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
                if 'R.txt' in z.namelist():
                    r_txts.append((package, z.read('R.txt').decode()))
    symbols = os.path.join(TARGET, 'r-symbols')
    os.makedirs(symbols, exist_ok=True)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', MANIFEST,
                    '-I', FRAMEWORK, '-S', 'src/main/res'] + res_dirs +
                   ['-J', symbols, '--output-text-symbols', symbols,
                    '-F', os.path.join(TARGET, 'resources.ap_')], check=True)
    with open(os.path.join(symbols, 'R.txt')) as f:
        final = read_r_txt(f.read())
    own_by_package = {}
    for package, text in r_txts:
        if package not in SHIPPED_R:
            own_by_package.setdefault(package, {}).update(read_r_txt(text))
    for package, own in own_by_package.items():
        if own:
            write_r(package, own, final, gen)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\n'
                f'android_resource_apk={os.path.join(TARGET, "resources.ap_")}\n'
                'android_custom_package=com.lorrenix.reader\n')
    open(stamp, 'w').close()


main()
