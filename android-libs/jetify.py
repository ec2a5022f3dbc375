"""Points the support-library references of the two pre-AndroidX AARs (material-dialogs and
materialprogressbar) at their AndroidX classes: rewrites the class names in the constant pool of each
class file in their classes.jar, and the view class names in their layouts."""
import os, re, struct, sys, zipfile

MAP = [
    ("android/support/annotation/", "androidx/annotation/"),
    ("android/support/v4/content/res/", "androidx/core/content/res/"),
    ("android/support/v4/content/", "androidx/core/content/"),
    ("android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"),
    ("android/support/v4/graphics/", "androidx/core/graphics/"),
    ("android/support/v4/view/animation/", "androidx/core/view/animation/"),
    ("android/support/v4/util/", "androidx/collection/"),
    ("android/support/v7/widget/AppCompat", "androidx/appcompat/widget/AppCompat"),
    ("android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"),
    ("android/support/v7/widget/", "androidx/recyclerview/widget/"),
]


def rename(text):
    for old, new in MAP:
        text = text.replace(old, new)
        text = text.replace(old.replace("/", "."), new.replace("/", "."))
    return text


def rewrite_class(data):
    out = bytearray(data[:10])
    count = struct.unpack(">H", data[8:10])[0]
    pos, i = 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + length].decode("utf-8", "surrogatepass")).encode("utf-8", "surrogatepass")
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + length
        else:
            out += data[pos:pos + 1 + sizes[tag]]
            pos += 1 + sizes[tag]
        i += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


def jetify(folder):
    jar = os.path.join(folder, "classes.jar")
    entries = []
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            data = z.read(info)
            if info.filename.endswith(".class"):
                data = rewrite_class(data)
            entries.append((info.filename, data))
    with zipfile.ZipFile(jar, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            z.writestr(name, data)
    for root, _, files in os.walk(os.path.join(folder, "res")):
        for f in files:
            if f.endswith(".xml"):
                p = os.path.join(root, f)
                text = open(p, encoding="utf-8").read()
                new = rename(text)
                if new != text:
                    open(p, "w", encoding="utf-8").write(new)


for folder in sys.argv[1:]:
    jetify(folder)
