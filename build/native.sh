# Builds each stubs/native/<name>.c into target/native/lib<name>.so ($1: the JDK's home).
set -e
mkdir -p target/native
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  n=$(basename $c .c)
  gcc -shared -fPIC -O1 -I"$1/include" -I"$1/include/linux" "$c" -o target/native/lib$n.so -lavformat -lavcodec -lavutil -lm
done
